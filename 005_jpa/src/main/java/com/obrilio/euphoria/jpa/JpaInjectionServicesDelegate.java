/*
 * Forwarding JpaInjectionServices registered with Weld; it creates and holds its own
 * EuphoriaJpaInjectionServices. The discovery extension reaches that instance through delegate(),
 * and cleanup forwards to it to close the factories.
 */
package com.obrilio.euphoria.jpa;

import org.jboss.weld.injection.spi.JpaInjectionServices;
import org.jboss.weld.injection.spi.helpers.ForwardingJpaInjectionServices;

public class JpaInjectionServicesDelegate extends ForwardingJpaInjectionServices {

    private EuphoriaJpaInjectionServices delegate;

    public JpaInjectionServicesDelegate() {
        delegate = new EuphoriaJpaInjectionServices();
    }

    @Override
    protected JpaInjectionServices delegate() {
        return delegate;
    }

    public void cleanup() {
        delegate.cleanup();
    }
}
