package com.obrilio.euphoria.infinispan;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Injects the named cache of Euphoria's embedded Infinispan cache manager.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface InfinispanCache {
    /**
     * The name of the cache.
     */
    String value();
}
