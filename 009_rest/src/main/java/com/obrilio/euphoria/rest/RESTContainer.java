/*
 * A mutable holder that is passed through an event so observers can register Application instances
 * or Application classes. The getters hand out the live lists, so entries that observers add are
 * seen by whoever fired the event.
 */
package com.obrilio.euphoria.rest;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Application;

public class RESTContainer {

    private List<Application> applications = new ArrayList<Application>();
    private List<Class<? extends Application>> applicationClasses = new ArrayList<Class<? extends Application>>();

    public void addApplication(Class<? extends Application> clazz) {
        applicationClasses.add(clazz);
    }

    public void addApplication(Application application) {
        applications.add(application);
    }

    public List<Application> getApplications() {
        return applications;
    }

    public List<Class<? extends Application>> getApplicationClasses() {
        return applicationClasses;
    }
}
