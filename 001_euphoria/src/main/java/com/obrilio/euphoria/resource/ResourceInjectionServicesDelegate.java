/*
 * Forwards every resource injection call to one EuphoriaResourceInjectionServices created along
 * with this object, and passes its JNDI context and cleanup straight through, so cleanup here
 * closes that wrapped context.
 */
package com.obrilio.euphoria.resource;

import javax.enterprise.inject.Vetoed;
import javax.naming.Context;

import org.jboss.weld.injection.spi.ResourceInjectionServices;
import org.jboss.weld.injection.spi.helpers.ForwardingResourceInjectionServices;

@Vetoed
public class ResourceInjectionServicesDelegate extends ForwardingResourceInjectionServices {
    private EuphoriaResourceInjectionServices delegate = new EuphoriaResourceInjectionServices();

    public Context getContext() {
        return delegate.getContext();
    }

    @Override
    protected ResourceInjectionServices delegate() {
        return delegate;
    }

    @Override
    public void cleanup() {
        delegate.cleanup();
    }
}
