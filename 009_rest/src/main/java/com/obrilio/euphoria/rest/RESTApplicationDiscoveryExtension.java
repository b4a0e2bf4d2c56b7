/*
 * A CDI extension that records the bean of each managed bean whose type extends the JAX-RS
 * Application class, as the container reports it during bootstrap. It empties that record at
 * shutdown and lends others a read-only view of it.
 */
package com.obrilio.euphoria.rest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeforeShutdown;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessManagedBean;
import javax.ws.rs.core.Application;

public class RESTApplicationDiscoveryExtension implements Extension {

    /**
     * Filled only while the container processes beans, so reads are complete only after bootstrap.
     */
    private ArrayList<Bean<? extends Application>> applicationBeans = new ArrayList<>();

    <X extends Application> void processManagedBean(@Observes ProcessManagedBean<X> pmb) {
        applicationBeans.add(pmb.getBean());
    }

    protected void cleanup(@Observes BeforeShutdown beforeShutdown) {
        // Drops the bean references so none outlive the container.
        applicationBeans.clear();
    }

    public List<Bean<? extends Application>> getApplicationBeans() {
        return Collections.unmodifiableList(applicationBeans);
    }
}
