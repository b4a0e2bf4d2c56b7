package com.obrilio.euphoria.enhance;

import com.obrilio.euphoria.common.EuphoriaExtension;
import com.obrilio.euphoria.support.EuphoriaDefault;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.inject.spi.ProcessInjectionPoint;
import javax.inject.Named;

/**
 * Collects lazy beans during injection point processing and registers them after discovery.
 */
public class WeldEnhanceExtension extends EuphoriaExtension {

    private Set<Bean<?>> beans = new HashSet<>();

    <T, X> void processLazyIP(@Observes ProcessInjectionPoint<T, X> pip, BeanManager beanManager) {
        InjectionPoint injectionPoint = pip.getInjectionPoint();
        // Only one lazy bean is built per type and qualifier set. Later matching injection points
        // reuse it rather than adding an ambiguous duplicate.
        if (injectionPoint.getAnnotated().isAnnotationPresent(Lazy.class) && beans.stream().noneMatch(bean ->
                bean.getTypes().contains(injectionPoint.getType()) && bean.getQualifiers().equals(injectionPoint.getQualifiers()))) {
            beans.add(LazyBeanFactory.getLazyBean(injectionPoint, beanManager));
        }
    }


    <T, X extends ExecutorService> void processExecutorServiceIP(@Observes ProcessInjectionPoint<T, X> pip) {
        // Same handling as data sources, applied to injection points of any ExecutorService type.
        delegateTo(pip, EuphoriaDefault.INSTANCE, Named.class);
    }

    void afterBeanDiscovery(@Observes AfterBeanDiscovery abd) {
        beans.forEach(abd::addBean);
        // Cleared once handed to the container, so nothing is registered twice.
        beans.clear();
    }
}
