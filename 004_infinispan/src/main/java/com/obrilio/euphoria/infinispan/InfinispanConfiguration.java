/*
 * Holds Infinispan settings as mutable bean properties: a clustering flag, a cluster name and a
 * map of cache configurations keyed by name.
 */
package com.obrilio.euphoria.infinispan;

import java.util.Map;

public class InfinispanConfiguration {


    private boolean cluster = false;

    /**
     * Defaults to "euphoria" until setClusterName replaces it.
     */
    private String clusterName = "euphoria";

    /**
     * Has no default, so getCaches returns null until setCaches is called.
     */
    private Map<String, InfinispanCacheConfiguration> caches;

    public boolean isCluster() {
        return cluster;
    }

    public void setCluster(boolean cluster) {
        this.cluster = cluster;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public Map<String, InfinispanCacheConfiguration> getCaches() {
        return caches;
    }

    /**
     * Keeps the caller's map reference itself, so later changes to that map show through
     * getCaches.
     */
    public void setCaches(Map<String, InfinispanCacheConfiguration> caches) {
        this.caches = caches;
    }

    @Override
    public String toString() {
        return "InfinispanConfiguration{" +
                "cluster=" + cluster +
                ", clusterName='" + clusterName + '\'' +
                ", caches=" + caches +
                '}';
    }
}
