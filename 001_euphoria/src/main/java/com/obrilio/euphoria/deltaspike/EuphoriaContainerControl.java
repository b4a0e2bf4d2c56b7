/*
 * Implements DeltaSpike's CdiContainer over Weld SE. boot starts a Weld container and builds a
 * context control for it; shutdown stops the request and session contexts, then the container.
 * Both methods hold the instance lock, and shutdown clears both fields, so the getters return null
 * before boot and after shutdown. The nested control drives Weld's unbound request context and a
 * bound session context backed by a map it owns.
 */
package com.obrilio.euphoria.deltaspike;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.context.SessionScoped;
import javax.enterprise.inject.Vetoed;
import javax.enterprise.inject.spi.BeanManager;

import org.apache.deltaspike.cdise.api.CdiContainer;
import org.apache.deltaspike.cdise.api.ContextControl;
import org.jboss.weld.context.bound.BoundLiteral;
import org.jboss.weld.context.bound.BoundSessionContext;
import org.jboss.weld.context.unbound.UnboundLiteral;
import org.jboss.weld.context.RequestContext;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * DeltaSpike's container control for Weld SE. One instance boots a container, shuts it down and may boot again.
 */
@Vetoed
public class EuphoriaContainerControl implements CdiContainer {
    private WeldContainer weldContainer;
    private ContextControl contextControl;

    @Override
    public void boot() {
        // Passes an empty map, so a fresh Weld with its default setup is booted.
        boot(new HashMap<>());
    }

    /**
     * Boots the {@link Weld} found under "weld" in {@code properties}, a new one when there is none.
     */
    @Override
    public synchronized void boot(Map<?, ?> properties) {
        // Any other value under "weld", or none, falls back to a new Weld.
        Weld weld = properties.get("weld") instanceof Weld ? (Weld) properties.get("weld") : new Weld();
        weldContainer = weld.initialize();
        contextControl = new WeldContextControl(weldContainer);
    }

    @Override
    public synchronized void shutdown() {
        if (weldContainer != null) {
            // Contexts are stopped while the container still runs, because stopping them looks
            // their objects up through it.
            contextControl.stopContexts();
            weldContainer.shutdown();
            // Clearing the fields makes a second shutdown do nothing and lets boot start again.
            weldContainer = null;
            contextControl = null;
        }
    }

    @Override
    public BeanManager getBeanManager() {
        return weldContainer != null ? weldContainer.getBeanManager() : null;
    }

    @Override
    public ContextControl getContextControl() {
        return contextControl;
    }

    public WeldContainer getWeldContainer() {
        return weldContainer;
    }

    private static class WeldContextControl implements ContextControl {
        private final WeldContainer container;
        /**
         * Backing storage for the bound session context; the same map is associated on every start
         * and dissociated on every stop.
         */
        private final Map<String, Object> sessionStorage = new HashMap<>();

        WeldContextControl(WeldContainer container) {
            this.container = container;
        }

        @Override
        public void startContexts() {
            // Session starts before request and stops after it, so the request context always sits
            // inside an active session one.
            startContext(SessionScoped.class);
            startContext(RequestScoped.class);
        }

        @Override
        public void stopContexts() {
            stopContext(RequestScoped.class);
            stopContext(SessionScoped.class);
        }

        @Override
        public void startContext(Class<? extends Annotation> scopeClass) {
            if (RequestScoped.class.equals(scopeClass)) {
                // Checking isActive first makes a repeated start do nothing; scopes other than
                // request and session are ignored.
                RequestContext requestContext = container.instance().select(RequestContext.class, UnboundLiteral.INSTANCE).get();
                if (!requestContext.isActive()) {
                    requestContext.activate();
                }
            } else if (SessionScoped.class.equals(scopeClass)) {
                BoundSessionContext sessionContext = container.instance().select(BoundSessionContext.class, BoundLiteral.INSTANCE).get();
                if (!sessionContext.isActive()) {
                    // The storage is associated before activation, since the bound context keeps
                    // its state in that map.
                    sessionContext.associate(sessionStorage);
                    sessionContext.activate();
                }
            }
        }

        @Override
        public void stopContext(Class<? extends Annotation> scopeClass) {
            if (RequestScoped.class.equals(scopeClass)) {
                RequestContext requestContext = container.instance().select(RequestContext.class, UnboundLiteral.INSTANCE).get();
                if (requestContext.isActive()) {
                    // Only an active context is invalidated and then deactivated; an inactive one
                    // is left alone.
                    requestContext.invalidate();
                    requestContext.deactivate();
                }
            } else if (SessionScoped.class.equals(scopeClass)) {
                BoundSessionContext sessionContext = container.instance().select(BoundSessionContext.class, BoundLiteral.INSTANCE).get();
                if (sessionContext.isActive()) {
                    sessionContext.invalidate();
                    sessionContext.deactivate();
                    // Dissociating comes last, after the context has stopped using the map.
                    sessionContext.dissociate(sessionStorage);
                }
            }
        }
    }
}
