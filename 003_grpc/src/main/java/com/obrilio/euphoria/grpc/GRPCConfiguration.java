/*
 * Plain bean for the gRPC settings: one optional server and any number of named clients. The two
 * is-Configured checks tell callers which parts were given.
 */
package com.obrilio.euphoria.grpc;

import java.util.Map;

/**
 * The {@code euphoria.grpc} section: {@code server: {port}} and {@code clients: {name: {host, port}}}.
 */
public class GRPCConfiguration {
    private ServerConfig server;
    private Map<String, ClientConfig> clients;

    public boolean isServerConfigured() {
        // True whenever a server section exists, even one with no port, which then stays 0.
        return server != null;
    }

    public boolean isClientConfigured() {
        // A null map and an empty one both count as no clients.
        return clients != null && !clients.isEmpty();
    }

    public ServerConfig getServer() {
        return server;
    }

    public void setServer(ServerConfig server) {
        this.server = server;
    }

    public Map<String, ClientConfig> getClients() {
        return clients;
    }

    public void setClients(Map<String, ClientConfig> clients) {
        this.clients = clients;
    }

    @Override
    public String toString() {
        // Nested configs print through their own toString, e.g.
        // GRPCConfiguration{server=ServerConfig{port=9090}, clients=null}.
        return "GRPCConfiguration{server=" + server + ", clients=" + clients + '}';
    }

    public static class ServerConfig {
        private int port;

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        @Override
        public String toString() {
            return "ServerConfig{port=" + port + '}';
        }
    }

    public static class ClientConfig {
        /**
         * Null host and port 0 when a client entry leaves them out.
         */
        private String host;
        private int port;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        @Override
        public String toString() {
            return "ClientConfig{host='" + host + "', port=" + port + '}';
        }
    }
}
