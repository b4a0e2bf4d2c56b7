/*
 * Owns the application's ZooKeeper connection and hands out a template proxy that connects only
 * when the template is first used. On the Initializing event it registers a listener for each
 * non-empty path gathered by ZookeeperExtension, which opens the connection through the lazy
 * initializer. If no path is registered, nothing connects at startup. connect() fills the server
 * and template fields that stop() reads on the Stopped event, so a stop without any connection
 * only logs.
 */
package com.obrilio.euphoria.zookeeper;

import com.google.common.base.Strings;
import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.common.EuphoriaLazyInitializer;
import com.obrilio.euphoria.common.status.Initializing;
import com.obrilio.euphoria.common.status.Stopped;
import com.obrilio.euphoria.config.Configuration;
import com.obrilio.euphoria.utils.Errors;
import com.obrilio.euphoria.utils.LOG;
import com.obrilio.euphoria.utils.Reflection;
import com.obrilio.euphoria.utils.Threads;

import java.util.concurrent.ExecutorService;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

@ApplicationScoped
public class ZookeeperFactory {

    private final ZookeeperConfiguration       configuration;
    private final ZookeeperExtension           zookeeperExtension;
    private final ExecutorService              executors;
    private final Event<ZkData>                event;
    private       ZookeeperServer              server;
    private       ZookeeperTemplate            template;
    /**
     * Built over connect(); both the produced proxy and watch() obtain the real template from its
     * get().
     */
    private       EuphoriaLazyInitializer<ZookeeperTemplate> templateLazyInitializer;

    @Inject
    public ZookeeperFactory(@Configuration("euphoria.zookeeper") ZookeeperConfiguration configuration,
                            ZookeeperExtension zookeeperExtension,
                            @Named("zookeeper") ExecutorService executors,
                            Event<ZkData> event) {
        // A missing configuration falls back to a default ZookeeperConfiguration, so the later
        // getServer, isLocal and getPort calls never run on null.
        this.configuration = configuration == null ? new ZookeeperConfiguration() : configuration;
        this.zookeeperExtension = zookeeperExtension;
        this.executors = executors;
        this.event = event;
        this.templateLazyInitializer = EuphoriaLazyInitializer.of(this::connect);
    }

    public void init(@Observes @Initializing Euphoria euphoria) {
        watch();
    }

    public void stop(@Observes @Stopped Euphoria euphoria) {
        // template is assigned only after a successful connect, so null here means no connection
        // was ever made.
        if (template != null) {
            template.close();
        }

        // server is set only when the configuration asks for a local embedded server.
        if (server != null) {
            server.shutdown();
        }

        LOG.ZOOKEEPER.info("Zookeeper shutdown!");
    }

    @Produces
    @ApplicationScoped
    public ZookeeperTemplate getTemplate() {
        // Every call on the proxy forwards the method and args to the template from get().
        // Injection points therefore receive the proxy without opening a connection, and the first
        // method call does the connecting, including a close() call.
        return Reflection.newProxy(ZookeeperTemplate.class,
                                   (proxy, method, args) -> method.invoke(templateLazyInitializer.get(), args));
    }

    private ZookeeperTemplate connect() {
        String connectedServer = configuration.getServer();
        try {

            // In local mode an embedded server is started on the configured port, and the
            // configured address is replaced by localhost plus that port, e.g. port 2181 gives
            // localhost:2181.
            if (configuration.isLocal()) {
                server = new ZookeeperServer(configuration.getPort());
                server.startup();
                connectedServer = "localhost:" + configuration.getPort();
                LOG.ZOOKEEPER.warn("Zookeeper is running as local server, Do you really want this ?");
            }

            // Session timeout is Integer.MAX_VALUE ms and connection attempts time out after 30
            // seconds. Retries back off exponentially from a 1000 ms base, for at most 29 retries.
            CuratorFramework curator = CuratorFrameworkFactory.builder()
                                                              .connectString(connectedServer)
                                                              .sessionTimeoutMs(Integer.MAX_VALUE)
                                                              .connectionTimeoutMs(30_000)
                                                              .canBeReadOnly(false)
                                                              .retryPolicy(new ExponentialBackoffRetry(1000, 29))
                                                              .defaultData(null)
                                                              .threadFactory(Threads.newThreadFactory("curator"))
                                                              .build();

            curator.start();
            LOG.ZOOKEEPER.info("Zookeeper successfully connected to {}", connectedServer);
            // Kept in a field so stop() can close it; the event and executor are passed on so
            // listener callbacks can publish ZkData on the zookeeper executor.
            template = new ZookeeperTemplateImpl(curator, event, executors);


            return template;
        } catch (Exception e) {
            // Any failure, including a local server that fails to start, becomes a service error
            // naming the address tried. If the server fails to start, that is still the configured
            // address, because it is only replaced after startup.
            throw Errors.service(e, "Cannot connect to zookeeper %s", connectedServer);
        }
    }

    private void watch() {
        for (ZkPath zkPath : zookeeperExtension.getPaths()) {
            String path = zkPath.value();
            // Null or empty qualifier values are skipped with a warning instead of failing
            // startup.
            if (Strings.isNullOrEmpty(path)) {
                LOG.ZOOKEEPER.warn("A invalid path found in {}, Fix this!!!", zkPath);
                continue;
            }

            try {
                // Errors are caught per path, so one bad path does not stop the remaining
                // registrations.
                templateLazyInitializer.get().addEventListener(path);
            } catch (Exception e) {
                LOG.ZOOKEEPER.error("Cannot add listener for {}", path, e);
            }
        }
    }
}
