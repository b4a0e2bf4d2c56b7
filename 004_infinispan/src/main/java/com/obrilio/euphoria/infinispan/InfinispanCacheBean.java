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

    @SuppressWarnings("unchecked")
    @Override
    public Cache<?, ?> create(CreationalContext<Cache<?, ?>> context) {

        InfinispanCacheFactory cacheFactory = (InfinispanCacheFactory) resolve(context, InfinispanCacheFactory.class);
        return cacheFactory.getCache(
                (InfinispanCache) point.getAnnotated().getAnnotation(InfinispanCache.class));
    }

}
