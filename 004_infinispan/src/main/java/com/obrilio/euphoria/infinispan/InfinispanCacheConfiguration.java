package com.obrilio.euphoria.infinispan;

/**
 * The settings of one cache under {@code euphoria.infinispan.caches}.
 */
public class InfinispanCacheConfiguration {

    /**
     * How long an entry lives, in milliseconds; -1 for ever.
     */
    private long lifespan = -1;

    /**
     * How many entries the cache holds at most; -1 for no limit.
     */
    private long maxEntries = -1;

    public long getLifespan() {
        return lifespan;
    }

    public void setLifespan(long lifespan) {
        this.lifespan = lifespan;
    }

    public long getMaxEntries() {
        return maxEntries;
    }

    public void setMaxEntries(long maxEntries) {
        this.maxEntries = maxEntries;
    }

    @Override
    public String toString() {
        return "InfinispanCacheConfiguration{lifespan=" + lifespan + ", maxEntries=" + maxEntries + '}';
    }
}
