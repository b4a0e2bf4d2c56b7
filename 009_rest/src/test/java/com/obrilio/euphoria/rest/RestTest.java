/*
 * Checks over HTTP that resources are served under both Applications. Api at /api finds
 * GreetingResource by discovery, and Admin, registered by an observer, serves it again at /admin.
 * GreetingResource reads its text from the greeting configuration section, so GET returns that
 * text and POST appends the posted name.
 */
package com.obrilio.euphoria.rest;

import static org.junit.Assert.assertEquals;

import com.obrilio.euphoria.config.Configuration;
import com.obrilio.euphoria.test.EuphoriaRunner;

import java.util.Collections;
import java.util.Set;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Vetoed;
import javax.inject.Inject;
import javax.ws.rs.ApplicationPath;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Application;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class RestTest {

    public static class Greeting {
        /**
         * Filled from the greeting configuration section; the test expects "Hello".
         */
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    @ApplicationPath("/api")
    public static class Api extends Application {
    }

    @Path("/greeting")
    public static class GreetingResource {
        @Inject @Configuration("greeting") Greeting greeting;

        @GET
        public String get() {
            return greeting.getText();
        }

        @POST
        public String post(String name) {
            // With text "Hello" and body "Ann" this returns "Hello, Ann", as the test checks.
            return greeting.getText() + ", " + name;
        }
    }

    /** Added by an observer of RESTContainer; not a bean, so the one Application bean keeps its discovery. */
    @Vetoed
    @ApplicationPath("/admin")
    public static class Admin extends Application {
        @Override
        public Set<Class<?>> getClasses() {
            return Collections.singleton(GreetingResource.class);
        }
    }

    public static class AdminDeployer {
        void deploy(@Observes RESTContainer container) {
            // Runs when the container fires its RESTContainer event and registers Admin beside the
            // discovered Api.
            container.addApplication(new Admin());
        }
    }

    @Test
    public void servesResourcesOfTheApplications() {
        Client client = ClientBuilder.newClient();
        try {
            String base = "http://localhost:18918";
            assertEquals("Hello", client.target(base + "/api/greeting").request().get(String.class));
            assertEquals("Hello, Ann", client.target(base + "/api/greeting").request().post(Entity.text("Ann"), String.class));
            // A path with no resource answers 404.
            assertEquals(404, client.target(base + "/api/nothing").request().get().getStatus());
            assertEquals("Hello", client.target(base + "/admin/greeting").request().get(String.class));
        } finally {
            // Closed in finally so that a failed assertion does not leave the client open.
            client.close();
        }
    }
}
