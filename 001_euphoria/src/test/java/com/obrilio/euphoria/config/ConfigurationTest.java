/*
 * Boots Euphoria under EuphoriaRunner and checks @Configuration injection of YAML sections into
 * beans, maps and plain strings, including a path that is absent. It also checks that @Named
 * ExecutorService injections share one executor per name and are shut down when Euphoria stops.
 */
package com.obrilio.euphoria.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.test.EuphoriaRunner;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Named;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class ConfigurationTest {

    public static class Server {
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
    }

    /**
     * A second bean with the same section and executor name, so the test can compare what each
     * receives.
     */
    public static class Other {
        @Inject @Configuration("app.server") Server server;
        @Inject @Named("a") ExecutorService a;
    }

    @Inject @Configuration("app.server") Server server;
    @Inject @Configuration("app.users") Map<String, Server> users;
    @Inject @Configuration("app.name") String name;
    /**
     * An absent path injects null instead of failing the boot.
     */
    @Inject @Configuration("app.absent") Server absent;
    @Inject Other other;

    @Inject @Named("a") ExecutorService a;
    @Inject @Named("b") ExecutorService b;
    @Inject Euphoria euphoria;

    @Test
    public void injectsSectionsOfTheYaml() {
        assertEquals("localhost", server.getHost());
        assertEquals(8080, server.getPort());
        assertEquals(2, users.get("bob").getPort());
        assertEquals("a.example", users.get("alice").getHost());
        assertEquals("demo", name);
        assertNull(absent);
        assertEquals(8080, other.server.getPort());
    }

    @Test
    public void namedExecutorsArePooledByNameAndShutDownOnStop() {
        // The same name gives the same executor across beans; different names give different
        // executors.
        assertSame(a, other.a);
        assertNotSame(a, b);
        // Stopping Euphoria shuts down every named executor handed out.
        euphoria.stop();
        assertTrue(a.isShutdown() && b.isShutdown());
    }
}
