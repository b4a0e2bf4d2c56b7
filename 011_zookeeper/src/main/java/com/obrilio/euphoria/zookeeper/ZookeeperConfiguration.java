package com.obrilio.euphoria.zookeeper;

/**
 * The {@code euphoria.zookeeper} section: the connect string of the server, or {@code local: true} to run a
 * ZooKeeper server in this process on {@code port}.
 */
public class ZookeeperConfiguration {
    private String server = "localhost:2181";
    private boolean local = false;
    private int port = 2181;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "ZookeeperConfiguration{server='" + server + "', local=" + local + ", port=" + port + '}';
    }
}
