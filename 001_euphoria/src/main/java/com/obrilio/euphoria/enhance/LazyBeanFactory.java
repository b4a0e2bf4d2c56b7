package com.obrilio.euphoria.enhance;

import com.obrilio.euphoria.common.EuphoriaLazyInitializer;
import com.obrilio.euphoria.utils.Errors;
import com.obrilio.euphoria.utils.Qualifiers;
import com.obrilio.euphoria.utils.Reflection;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Set;

import javax.enterprise.context.Dependent;
import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.Typed;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.inject.spi.PassivationCapable;

import org.apache.deltaspike.core.api.provider.BeanManagerProvider;
import org.apache.deltaspike.core.api.provider.BeanProvider;
import org.apache.deltaspike.core.util.bean.BeanBuilder;
import org.apache.deltaspike.core.util.metadata.builder.ContextualLifecycle;
import org.apache.deltaspike.proxy.api.DeltaSpikeProxyFactory;
import org.apache.deltaspike.proxy.spi.DeltaSpikeProxy;
import org.apache.deltaspike.proxy.spi.invocation.DeltaSpikeProxyInvocationHandler;

@Typed
public class LazyBeanFactory {

    public static <T> Bean<T> getLazyBean(InjectionPoint injectionPoint, BeanManager beanManager) {
        Class<T> targetClass = Reflection.getRawType(injectionPoint.getType());
        // @Lazy is dropped for the real lookup, otherwise the lazy bean would match itself.
        Set<Annotation> qualifiers = Qualifiers.removeQualifier(injectionPoint.getQualifiers(), Lazy.class);
        LazyBeanContextualLifecycle<T> contextualLifecycle = new LazyBeanContextualLifecycle<>(targetClass, qualifiers);
        AnnotatedType<T> annotatedType = beanManager.createAnnotatedType(targetClass);

        return new BeanBuilder<T>(beanManager)
                .readFromType(annotatedType)
                .qualifiers(injectionPoint.getQualifiers())
                .beanLifecycle(contextualLifecycle)
                .create();
    }

    @Typed
    public static class LazyBeanProxyFactory extends DeltaSpikeProxyFactory {
        private static final LazyBeanProxyFactory INSTANCE = new LazyBeanProxyFactory();

        private LazyBeanProxyFactory() {
        }

        public static LazyBeanProxyFactory getInstance() {
            return INSTANCE;
        }

        @Override
        protected ArrayList<Method> getDelegateMethods(Class<?> targetClass, ArrayList<Method> allMethods) {
            // A generated subclass cannot override final methods, so those are left out of
            // delegation.
            allMethods.removeIf(method -> Modifier.isFinal(method.getModifiers()));
            return allMethods;
        }

        @Override
        protected ArrayList<Method> filterInterceptMethods(Class<?> targetClass, ArrayList<Method> allMethods) {
            return null;
        }

        @Override
        protected String getProxyClassSuffix() {
            return "$$EuphoriaLazyBean";
        }
    }

    public static class LazyBeanInitializer<T> extends EuphoriaLazyInitializer<T> {
        private final Class<T> targetClass;
        private final Set<Annotation> qualifiers;
        private CreationalContext<?> creationalContext;

        public LazyBeanInitializer(Class<T> targetClass, Set<Annotation> qualifiers) {
            this.targetClass = targetClass;
            this.qualifiers = qualifiers;
        }

        /**
         * Exactly one bean must match the type and the remaining qualifiers. Zero or several
         * candidates throw, listing each bean with its id when passivation-capable.
         */
        @Override
        protected T initialize() {
            BeanManager beanManager = BeanManagerProvider.getInstance().getBeanManager();
            Set<Bean<?>> beans = beanManager.getBeans(targetClass, qualifiers.toArray(new Annotation[qualifiers.size()]));

            if (beans.size() != 1) {
                StringBuilder beanInfo = new StringBuilder();
                for (Bean<?> bean : beans) {
                    if (beanInfo.length() != 0) {
                        beanInfo.append(", ");
                    }
                    beanInfo.append(bean);
                    if (bean instanceof PassivationCapable) {
                        beanInfo.append(" bean-id: ").append(((PassivationCapable) bean).getId());
                    }
                }
                throw new IllegalStateException(String.format("%d beans found for %s found beans: %s",
                        beans.size(),
                        targetClass,
                        beanInfo.toString()));
            }

            Bean<?> bean = beans.iterator().next();
            CreationalContext<?> creationalContext = beanManager.createCreationalContext(bean);
            Object reference = beanManager.getReference(bean, targetClass, creationalContext);

            // Only a dependent instance is owned by this creational context. It is kept so that
            // destroy can release it.
            if (bean.getScope().equals(Dependent.class)) {
                this.creationalContext = creationalContext;
            }

            return Reflection.cast(reference);
        }

        public CreationalContext<?> getCreationalContext() {
            return creationalContext;
        }
    }

    /**
     * All proxies this lifecycle creates share one LazyBeanInitializer and therefore one target.
     */
    public static class LazyBeanContextualLifecycle<T> implements ContextualLifecycle<T> {

        private Class<T> proxyClass;
        private final Class<T> targetClass;
        private final LazyBeanInitializer<T> lazyBean;

        public LazyBeanContextualLifecycle(Class<T> targetClass, Set<Annotation> qualifiers) {
            this.targetClass = targetClass;
            this.lazyBean = new LazyBeanInitializer<>(targetClass, qualifiers);
        }

        @Override
        public T create(Bean<T> bean, CreationalContext<T> context) {
            try {
                // The proxy class is generated on first create and reused afterwards.
                if (proxyClass == null) {
                    BeanManager beanManager = BeanManagerProvider.getInstance().getBeanManager();
                    this.proxyClass = LazyBeanProxyFactory.getInstance().getProxyClass(beanManager, targetClass);
                }

                InvocationHandler invocationHandler = (proxy, method, args) -> {
                    // Allows delegation of methods that are not public.
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    try {
                        // Every call fetches the target through lazyBean.get(), so resolution
                        // waits until the first call.
                        return method.invoke(lazyBean.get(), args);
                    } catch (InvocationTargetException e) {
                        // Unwraps so callers see the target's own exception rather than
                        // InvocationTargetException.
                        throw e.getCause();
                    }
                };
                // The generated proxy class must have a public no-argument constructor.
                T instance = this.proxyClass.getConstructor().newInstance();
                DeltaSpikeProxy proxy = (DeltaSpikeProxy) instance;
                proxy.setInvocationHandler(BeanProvider.getContextualReference(DeltaSpikeProxyInvocationHandler.class));
                proxy.setDelegateMethods(LazyBeanProxyFactory.getInstance().getDelegateMethods(targetClass));
                proxy.setDelegateInvocationHandler(invocationHandler);
                return instance;
            } catch (Exception e) {
                throw Errors.rethrow(e, "Cannot create proxy instance for lazy bean %s", targetClass.getName());
            }

        }

        @Override
        public void destroy(Bean<T> bean, T instance, CreationalContext<T> context) {
            // Null when the target was never resolved or is not dependent-scoped.
            if (lazyBean.getCreationalContext() != null) {
                lazyBean.getCreationalContext().release();
            }
            context.release();
        }
    }
}
