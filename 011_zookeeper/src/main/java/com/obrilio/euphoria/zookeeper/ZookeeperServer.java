/*
 * Starts a ZooKeeper server inside this process, bound to the loopback address on the given port,
 * with its snapshot and log data in a new temporary folder. Call startup before use and shutdown
 * when done; shutdown stops the connection factory and deletes the folder.
 */
package com.obrilio.euphoria.zookeeper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.enterprise.inject.Vetoed;

import org.apache.commons.io.FileUtils;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * A ZooKeeper server in this process, on the loopback address, with its data in a temporary folder.
 */
@Vetoed
public class ZookeeperServer {
    /**
     * ZooKeeper's base time unit in milliseconds, passed to the server.
     */
    private static final int TICK_TIME = 2000;
    /**
     * Passed to createFactory as the connection limit of the server.
     */
    private static final int MAX_CLIENT_CONNECTIONS = 60;

    private final int port;
    private ServerCnxnFactory factory;
    private File dataDir;

    public ZookeeperServer(int port) {
        this.port = port;
    }

    public void startup() throws IOException, InterruptedException {
        // A new folder on each startup, used for both snapshots and transaction logs.
        dataDir = Files.createTempDirectory("zookeeper").toFile();
        factory = ServerCnxnFactory.createFactory(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), MAX_CLIENT_CONNECTIONS);
        factory.startup(new ZooKeeperServer(dataDir, dataDir, TICK_TIME));
    }

    public void shutdown() {
        // Does nothing if startup never ran or shutdown already ran, because factory is null then.
        if (factory != null) {
            factory.shutdown();
            factory = null;
            FileUtils.deleteQuietly(dataDir);
        }
    }
}
