/*
 * Collects the ZkPath qualifiers found on CDI observer methods while the container boots, so the
 * factory can later register one ZooKeeper listener per path. Each observer method adds at most
 * one ZkPath, the first one found among its qualifiers. Because paths is a set, qualifiers with
 * equal values collapse into a single entry. The set is cleared before shutdown and is only handed
 * out read-only.
 */
package com.obrilio.euphoria.zookeeper;

import com.obrilio.euphoria.utils.LOG;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.BeforeShutdown;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessObserverMethod;

public class ZookeeperExtension implements Extension {
    private Set<ZkPath> paths;

    public ZookeeperExtension() {
        this.paths = new HashSet<>();
    }

    public <T, X> void processObserverMethod(@Observes ProcessObserverMethod<T, X> pom) {

        for (Annotation annotation : pom.getObserverMethod()
                                        .getObservedQualifiers()) {

            if (annotation instanceof ZkPath) {
                ZkPath zkPath = (ZkPath) annotation;

                paths.add(zkPath);

                LOG.ZOOKEEPER.trace("Found observer on {} in {}", zkPath.value(), pom.getAnnotatedMethod());

                break;
            }
        }

    }

    protected void cleanup(@Observes BeforeShutdown beforeShutdown) {

        paths.clear();

    }

    public Set<ZkPath> getPaths() {
        // Returns a read-only view, not a copy, so later additions and the shutdown clear are
        // visible to the holder.
        return Collections.unmodifiableSet(paths);
    }

}
