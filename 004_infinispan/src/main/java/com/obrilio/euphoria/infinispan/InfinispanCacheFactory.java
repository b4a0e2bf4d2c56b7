/*
 * Starts one embedded Infinispan cache manager on the first getCache, defines the configured
 * caches on it, and stops it when Euphoria stops. Both public methods lock the instance, so the
 * manager is built once and stop cannot race a lookup. After stop, the next getCache starts a
 * fresh manager.
 */
package com.obrilio.euphoria.infinispan;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.common.status.Stopped;
import com.obrilio.euphoria.config.Configuration;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;

import org.infinispan.Cache;
import org.infinispan.configuration.cache.CacheMode;
import org.infinispan.configuration.cache.ConfigurationBuilder;
import org.infinispan.configuration.global.GlobalConfigurationBuilder;
import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.manager.EmbeddedCacheManager;

/**
 * Euphoria's embedded cache manager, configured by {@code euphoria.infinispan}; clustered under
 * {@code clusterName} when {@code cluster} is true.
 */
@ApplicationScoped
public class InfinispanCacheFactory {

    @Inject
    @Configuration("euphoria.infinispan")
    private InfinispanConfiguration configuration;

    private EmbeddedCacheManager cacheManager;

    public synchronized <K, V> Cache<K, V> getCache(InfinispanCache cache) {
        if (cacheManager == null) {
            startCacheManager();
        }
        // A name with no definition gets the defaults, lifespan -1 and no entry limit, before it
        // is first fetched.
        if (cacheManager.getCacheConfiguration(cache.value()) == null) {
            define(cache.value(), new InfinispanCacheConfiguration());
        }
        return cacheManager.getCache(cache.value());
    }

    public synchronized void stop(@Observes @Stopped Euphoria euphoria) {
        if (cacheManager != null) {
            cacheManager.stop();
            cacheManager = null;
        }
    }

    private void startCacheManager() {
        if (configuration == null) {
            // Without injected settings a default InfinispanConfiguration is used.
            configuration = new InfinispanConfiguration();
        }
        GlobalConfigurationBuilder global = new GlobalConfigurationBuilder();
        if (configuration.isCluster()) {
            // Clustering swaps in Infinispan's default clustered builder, discarding the plain one
            // built above.
            global = GlobalConfigurationBuilder.defaultClusteredBuilder();
            global.transport().clusterName(configuration.getClusterName());
        }
        cacheManager = new DefaultCacheManager(global.build());
        if (configuration.getCaches() != null) {
            // Every configured cache is defined up front, so getCache finds its definition instead
            // of using defaults.
            configuration.getCaches().forEach(this::define);
        }
    }

    private void define(String name, InfinispanCacheConfiguration cache) {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        // A clustered manager replicates each cache synchronously; otherwise caches are local.
        builder.clustering().cacheMode(configuration.isCluster() ? CacheMode.REPL_SYNC : CacheMode.LOCAL);
        builder.expiration().lifespan(cache.getLifespan());
        // Only a positive maxEntries sets a count limit; -1 or 0 leave the count unlimited.
        if (cache.getMaxEntries() > 0) {
            builder.memory().maxCount(cache.getMaxEntries());
        }
        cacheManager.defineConfiguration(name, builder.build());
    }
}
