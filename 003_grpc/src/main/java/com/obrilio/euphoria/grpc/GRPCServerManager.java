/*
 * Runs one gRPC server for the application when a server is configured. On Starting it binds the
 * configured port and runs calls on the injected "grpc-worker" executor. It registers every
 * BindableService bean and starts listening. On Stopping it shuts the server down if one was
 * started.
 */
package com.obrilio.euphoria.grpc;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.common.status.Starting;
import com.obrilio.euphoria.common.status.Stopping;
import com.obrilio.euphoria.config.Configuration;
import com.obrilio.euphoria.utils.Errors;
import com.obrilio.euphoria.utils.LOG;

import io.grpc.BindableService;
import io.grpc.Server;
import io.grpc.ServerBuilder;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Any;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class GRPCServerManager {

    /**
     * Null unless startServer completed, which stopServer checks.
     */
    private Server server;
    private final Instance<BindableService> rpcServices;
    private final ExecutorService executorService;
    private final GRPCConfiguration configuration;

    @Inject
    public GRPCServerManager(
        @Any Instance<BindableService> rpcServices,
        @Named("grpc-worker") ExecutorService executorService,
        @Configuration("euphoria.grpc") GRPCConfiguration configuration
    ) {
        this.rpcServices = rpcServices;
        this.executorService = executorService;
        this.configuration = configuration;
    }

    public void startServer(@Observes @Starting Euphoria euphoria) {
        if (!configuration.isServerConfigured()) {
            LOG.RPC.info("gRPC server is not configured, server deployment will be skipped");
            return;
        }

        try {
            ServerBuilder<?> builder = ServerBuilder.forPort(configuration.getServer().getPort());
            // Service calls run on this injected pool instead of a default executor built by gRPC.
            builder.executor(executorService);
            // @Any makes this iterate every BindableService bean whatever its qualifiers.
            rpcServices.forEach(builder::addService);
            // start binds the port; a bind failure surfaces as the IOException caught below.
            this.server = builder.build().start();
            // Reports the bound port, which differs from the configured one when that is 0.
            LOG.RPC.info( "gRPC server started listening on {}", server.getPort());
        } catch (IOException e) {
            // Rethrown unchecked so a failed bind aborts the Starting phase.
            throw Errors.service(e, "gRPC server can not started with %s", configuration.getServer());
        }
    }

    private void stopServer(@Observes @Stopping Euphoria euphoria) {
        if (this.server != null) {
            // Returns without awaiting termination, and the shared executor is left running.
            this.server.shutdown();
            LOG.RPC.info("gRPC server shutdown!");
        }
    }
}
