/*
 * Supplies an Infinispan Cache for a CDI injection point by resolving an InfinispanCacheFactory
 * through the creational context and asking it for the cache described by the point's
 * InfinispanCache annotation.
 */
package com.obrilio.euphoria.infinispan;

import com.obrilio.euphoria.EuphoriaBean;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.InjectionPoint;

import org.infinispan.Cache;

public class InfinispanCacheBean extends EuphoriaBean<Cache<?, ?>> {

    public InfinispanCacheBean(BeanManager beanManager, InjectionPoint point) {
        super(beanManager, point);
    }

    @Override
    public Cache<?, ?> create(CreationalContext<Cache<?, ?>> context) {

        InfinispanCacheFactory cacheFactory = resolve(context, InfinispanCacheFactory.class);
        // If the injection point has no InfinispanCache annotation, getAnnotation returns null and
        // the factory receives null.
        return cacheFactory.getCache(
                point.getAnnotated().getAnnotation(InfinispanCache.class));
    }

}
