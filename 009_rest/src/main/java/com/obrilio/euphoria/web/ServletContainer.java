/*
 * Runs an embedded Undertow server for the servlet deployments that other beans register. On the
 * starting event it fires itself as a CDI event so observers call addDeployment, then deploys each
 * collected deployment under its context path and listens on the configured port on all
 * interfaces. Every request is wrapped so that a request context is active while it is handled. On
 * the stopping event it shuts the server down, stops and undeploys every manager and clears both
 * lists so a later start collects deployments anew. Nothing starts when no port is configured.
 */
package com.obrilio.euphoria.web;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.common.status.Starting;
import com.obrilio.euphoria.common.status.Stopping;
import com.obrilio.euphoria.config.Configuration;
import com.obrilio.euphoria.utils.Errors;
import com.obrilio.euphoria.utils.LOG;

import io.undertow.Handlers;
import io.undertow.Undertow;
import io.undertow.server.handlers.PathHandler;
import io.undertow.servlet.Servlets;
import io.undertow.servlet.api.DeploymentInfo;
import io.undertow.servlet.api.DeploymentManager;
import io.undertow.servlet.api.ThreadSetupHandler;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.context.ContextNotActiveException;
import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.BeanManager;
import javax.inject.Inject;
import javax.servlet.ServletException;

import org.apache.deltaspike.cdise.api.CdiContainerLoader;
import org.apache.deltaspike.cdise.api.ContextControl;

/**
 * The embedded Undertow servlet container. When Euphoria is starting it fires itself as an event, so that observers
 * add their deployments, then deploys them and listens on {@code euphoria.web.port}; it stops when Euphoria stops.
 */
@ApplicationScoped
public class ServletContainer {
    /**
     * Filled by observers during start and emptied by stop, so it holds only the deployments of
     * the current run.
     */
    private final List<DeploymentInfo> deployments = new ArrayList<>();
    /**
     * Kept so that stop can stop and undeploy exactly the managers that start deployed.
     */
    private final List<DeploymentManager> managers = new ArrayList<>();
    /**
     * Null while not running; stop checks it to know whether there is anything to shut down.
     */
    private Undertow server;

    @Inject
    @Configuration("euphoria.web.port")
    private Integer port;

    @Inject
    private Event<ServletContainer> event;

    @Inject
    private BeanManager beanManager;

    /**
     * Takes effect only if called before start walks the list, for example from an observer of the
     * event that start fires.
     */
    public void addDeployment(DeploymentInfo deployment) {
        deployments.add(deployment);
    }

    void start(@Observes @Starting Euphoria euphoria) {
        if (port == null) {
            LOG.REST.info("Web server is not configured, server deployment will be skipped");
            return;
        }
        // Observers run during this call, so every deployment they add is in the list before the
        // loop below.
        event.fire(this);
        ContextControl contextControl = CdiContainerLoader.getCdiContainer().getContextControl();
        PathHandler handler = Handlers.path();
        try {
            for (DeploymentInfo deployment : deployments) {
                // Added before deploying so the request scope wrapper applies to every request of
                // this deployment.
                deployment.addThreadSetupAction(requestScope(contextControl, beanManager));
                DeploymentManager manager = Servlets.defaultContainer().addDeployment(deployment);
                manager.deploy();
                // Requests whose path begins with the deployment's context path go to that
                // deployment's handler.
                handler.addPrefixPath(deployment.getContextPath(), manager.start());
                managers.add(manager);
            }
        } catch (ServletException e) {
            throw Errors.service(e, "Cannot deploy to the web server");
        }
        server = Undertow.builder().addHttpListener(port, "0.0.0.0").setHandler(handler).build();
        server.start();
        LOG.REST.info("Web server started listening on {}", port);
    }

    /**
     * Does nothing when start skipped the server or stop already ran, because server is null then.
     */
    void stop(@Observes @Stopping Euphoria euphoria) throws ServletException {
        if (server != null) {
            server.stop();
            // Set to null at once, so a second stop event finds nothing to do.
            server = null;
            for (DeploymentManager manager : managers) {
                manager.stop();
                manager.undeploy();
            }
            managers.clear();
            // Emptied so that the next start relies only on what observers add again.
            deployments.clear();
            LOG.REST.info("Web server shutdown!");
        }
    }

    /**
     * Each request runs in a request context of its own, unless its thread has one already.
     */
    private static ThreadSetupHandler requestScope(ContextControl contextControl, BeanManager beanManager) {
        // Wraps each servlet action in a request context, as the method comment describes.
        return new ThreadSetupHandler() {
            @Override
            public <T, C> Action<T, C> create(Action<T, C> action) {
                return (exchange, context) -> {
                    // Records whether this call opens the context, so an already active one is
                    // neither restarted nor stopped here.
                    boolean activate = !isActive(beanManager);
                    if (activate) {
                        contextControl.startContext(RequestScoped.class);
                    }
                    try {
                        return action.call(exchange, context);
                    } finally {
                        // In finally, so the context is stopped even when the action throws, but
                        // only if this call started it.
                        if (activate) {
                            contextControl.stopContext(RequestScoped.class);
                        }
                    }
                };
            }
        };
    }

    private static boolean isActive(BeanManager beanManager) {
        try {
            // CDI throws ContextNotActiveException here when no request context is active, which
            // the catch turns into false.
            return beanManager.getContext(RequestScoped.class).isActive();
        } catch (ContextNotActiveException e) {
            return false;
        }
    }
}
