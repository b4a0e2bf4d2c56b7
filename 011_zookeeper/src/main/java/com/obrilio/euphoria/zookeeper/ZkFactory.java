/*
 * Keeps one Curator client to ZooKeeper for the server's lifetime. When the server reports
 * INITIALIZING it creates a thread pool, connects, and opens a cache for each configured path.
 * Parent paths get a children cache and current paths get a single-node cache, and each cache gets
 * a ZkListener that runs on the shared pool and fires ZkData CDI events. When the server reports
 * STOPPED it closes every cache, then the client, then the pool. Both handlers return at once when
 * the configuration's enable flag is off, so stop never touches the unset fields.
 */
package com.obrilio.euphoria.zookeeper;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.EuphoriaException;
import com.obrilio.euphoria.ServerStatus;
import com.obrilio.euphoria.config.Configuration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.retry.ExponentialBackoffRetry;

@Singleton
public class ZkFactory {

    @Inject
    @Configuration("euphoria.zookeeper")
    ZkConfiguration configuration;

    private CuratorFramework client;

    private ExecutorService executors;

    @Inject
    private Event<ZkData> event;

    /**
     * Filled by watch and emptied by nothing; stop walks it to close each children cache.
     */
    private List<PathChildrenCache> childrenCaches = new ArrayList<>();

    private List<NodeCache> nodeCaches = new ArrayList<>();

    public void init(@Observes @ServerStatus(Euphoria.Status.INITIALIZING) Euphoria euphoria) {

        if( !configuration.enable ) {
            return;
        }

        // One thread per available processor, so 8 cores give 8 threads. Cache listeners are
        // handed this pool, so their work stays off Curator's own event thread.
        executors = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        connect();
    }

    public void stop(@Observes @ServerStatus(Euphoria.Status.STOPPED) Euphoria euphoria) {

        if( !configuration.enable ) {
            return;
        }
        // Caches are closed before the client they were built on. A failed close is only printed,
        // so the remaining caches still get closed.
        childrenCaches.forEach( it -> {
            try {
                it.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });

        nodeCaches.forEach( it -> {
            try {
                it.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });

        client.close();
        executors.shutdown();
    }

    private void connect() {

        try {
            // The session timeout is the largest int value. A connection attempt waits 30000 ms.
            // Retries start near 1000 ms and back off exponentially, up to 29 times. Read-only
            // server connections are refused, and nodes created without data get null.
            client = CuratorFrameworkFactory.builder()
                    .connectString(configuration.getServer())
                    .sessionTimeoutMs(Integer.MAX_VALUE)
                    .connectionTimeoutMs(30000)
                    .canBeReadOnly(false)
                    .retryPolicy(new ExponentialBackoffRetry(1000, 29))
                    .defaultData(null)
                    .build();

            client.start();

            // Caches need a started client, so watch runs only after start.
            watch();

        } catch ( Exception e ) {
            // Any failure in start or watch reaches the INITIALIZING observer as this unchecked
            // exception.
            throw new EuphoriaException("cannot connect to zookeeper", e);
        }
    }

    private void watch() throws Exception {
        final String sParentPath = configuration.getParentPath();
        if( sParentPath != null ) {
            // Comma-separated, so "/a,/b" opens two caches; spaces are not trimmed.
            final String[] parentPaths = sParentPath.split(",");
            for ( String parentPath : parentPaths ) {
                // true makes the cache keep child data, which fireChildMessage reads on updates.
                final PathChildrenCache cache = new PathChildrenCache(client, parentPath, true);
                childrenCaches.add(cache);

                //指定初始化的时候就缓存
                cache.start(PathChildrenCache.StartMode.BUILD_INITIAL_CACHE);
                // The parent path is stored in the listener and later becomes the event qualifier.
                final ZkListener zkListener = new ZkListener(cache, parentPath, event);
                cache.getListenable().addListener(zkListener, executors);
            }
        }

        final String sCurrentPath = configuration.getCurrentPath();
        if( sCurrentPath != null ) {
            final String[] currentPaths = sCurrentPath.split(",");
            for( String currentPath : currentPaths ) {
                // false means node data is not decompressed. start(true) loads the node before
                // returning.
                final NodeCache cache = new NodeCache(client, currentPath, false);
                nodeCaches.add(cache);

                cache.start(true);
                final ZkListener zkListener = new ZkListener(cache, event);
                cache.getListenable().addListener(zkListener, executors);

            }
        }
    }
}
