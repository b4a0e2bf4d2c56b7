/*
 * Helpers around the Weld CDI container: turning off the Weld SE shutdown hook, finding an
 * annotation on a method or its parameters or its target class, unwrapping a BeanManager to Weld's
 * implementation, reading an injection point's raw type, and resolving a bean reference by class.
 * The methods share no state.
 */
package com.obrilio.euphoria.utils;

import com.obrilio.euphoria.common.DelegateInjectionPoint;

import java.lang.annotation.Annotation;
import java.util.List;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.interceptor.InvocationContext;

import org.jboss.weld.annotated.enhanced.EnhancedAnnotatedMethod;
import org.jboss.weld.annotated.enhanced.EnhancedAnnotatedParameter;
import org.jboss.weld.manager.BeanManagerImpl;
import org.jboss.weld.manager.api.WeldManager;

public class WeldUtil {

    private WeldUtil() {
    }

    public static void setUpWeldEnvironment() {
        // Stops Weld SE from registering its own JVM shutdown hook, so the container must be shut
        // down by the caller.
        System.setProperty("org.jboss.weld.se.shutdownHook", "false");
    }

    public static <A extends Annotation, X> A getAnnotation(EnhancedAnnotatedMethod<?, ? super X> method, Class<A> annotationType) {
        A annotation = null;
        // An annotation on the method wins; otherwise the first parameter carrying it is used, and
        // null is returned if neither has it.
        if (method.isAnnotationPresent(annotationType)) {
            annotation = method.getAnnotation(annotationType);
        } else {
            List<? extends EnhancedAnnotatedParameter<?, ? super X>> parameters = method.getEnhancedParameters(annotationType);
            if (!parameters.isEmpty()) {
                annotation = parameters.get(0).getAnnotation(annotationType);
            }
        }
        return annotation;
    }

    public static <A extends Annotation> A getAnnotation(InvocationContext ctx, Class<A> annotationType) {
        // Method-level annotations take precedence, then the class: for a method declared in Base
        // and a target of subclass Impl, Impl is not assignable from Base, so Impl is searched.
        A annotation = ctx.getMethod().getAnnotation(annotationType);
        if (annotation == null) {
            Class<?> declaringClass = ctx.getMethod().getDeclaringClass();
            Class<?> targetClass = ctx.getTarget().getClass();
            annotation = Reflection.getAnnotation(targetClass.isAssignableFrom(declaringClass) ? declaringClass : targetClass, annotationType);
        }
        return annotation;
    }

    /**
     * Unwraps {@link WeldManager} in order to get the {@link BeanManagerImpl}.
     */
    public static BeanManagerImpl unwrap(BeanManager beanManager) {
        BeanManagerImpl manager = null;
        if (beanManager instanceof BeanManagerImpl) {
            manager = (BeanManagerImpl) beanManager;
        } else if (beanManager instanceof WeldManager) {
            // Recurses because the unwrapped manager may itself be another wrapper; anything that
            // is neither type gives null.
            manager = unwrap(((WeldManager) beanManager).unwrap());
        }
        return manager;
    }

    public static <T> Class<T> getType(InjectionPoint ip) {
        // A delegating injection point is replaced by the one it wraps, so the type comes from the
        // wrapped point.
        if (ip instanceof DelegateInjectionPoint) {
            ip = ((DelegateInjectionPoint) ip).delegate();
        }
        return Reflection.getRawType(ip.getType());
    }

    /**
     * A reference to the bean of the given type, created in the given creational context.
     */
    public static <T> T resolve(BeanManager beanManager, CreationalContext<?> creationalContext, Class<T> type) {
        // Ambiguous candidates make resolve throw AmbiguousResolutionException, and the reference
        // is created under the caller's creational context.
        Bean<?> bean = beanManager.resolve(beanManager.getBeans(type));
        return Reflection.cast(beanManager.getReference(bean, type, creationalContext));
    }
}
