/*
 * CDI extension that gathers cache beans while injection points are processed and adds them to the
 * container once bean discovery ends.
 */
package com.obrilio.euphoria.infinispan;

import java.util.HashMap;
import java.util.Map;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.inject.spi.ProcessInjectionPoint;

import org.infinispan.Cache;

/**
 * Registers one {@link InfinispanCacheBean} for each cache named by {@code @InfinispanCache} injection points.
 */
public class InfinispanExtension implements Extension {

    private final Map<String, InfinispanCacheBean> beans = new HashMap<>();

    @SuppressWarnings("rawtypes")
    <T, X extends Cache> void processInjectionPoint(@Observes ProcessInjectionPoint<T, X> pip, BeanManager beanManager) {
        InjectionPoint point = pip.getInjectionPoint();
        InfinispanCache cache = point.getAnnotated().getAnnotation(InfinispanCache.class);
        if (cache != null) {
            // The first injection point seen for a name makes its bean; later ones for that name
            // reuse it.
            beans.putIfAbsent(cache.value(), new InfinispanCacheBean(beanManager, point));
        }
    }

    void afterBeanDiscovery(@Observes AfterBeanDiscovery abd) {
        beans.values().forEach(abd::addBean);
        // The map is emptied once its beans are handed to the container.
        beans.clear();
    }
}
