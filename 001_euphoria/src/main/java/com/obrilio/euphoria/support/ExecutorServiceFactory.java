/*
 * Pools are created on the first injection of a name and kept in a concurrent map shared by all
 * injections. The observer of the stopped event shuts them down and empties that map.
 */
package com.obrilio.euphoria.support;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.common.status.Stopped;
import com.obrilio.euphoria.utils.Threads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.inject.Named;

/**
 * One pool for each {@code @Named} ExecutorService injection point name, shut down when Euphoria stops.
 * WeldEnhanceExtension turns those injection points into {@code @EuphoriaDefault} ones.
 */
@ApplicationScoped
public class ExecutorServiceFactory {
    private final Map<String, ExecutorService> executors = new ConcurrentHashMap<>();

    @Produces @Default @EuphoriaDefault
    public ExecutorService getExecutorService(InjectionPoint ip) {
        Named named = ip.getAnnotated().getAnnotation(Named.class);
        // An injection point without @Named shares the pool called default.
        String name = named != null ? named.value() : "default";
        // computeIfAbsent builds at most one pool per name even under concurrent injection; its
        // threads are daemons named like default-0.
        return executors.computeIfAbsent(name, key -> Executors.newCachedThreadPool(Threads.newThreadFactory(key)));
    }

    public void shutdown(@Observes @Stopped Euphoria euphoria) {
        executors.values().forEach(ExecutorService::shutdown);
        // Clearing the map makes a later injection build a new pool instead of returning a
        // shut-down one.
        executors.clear();
    }
}
