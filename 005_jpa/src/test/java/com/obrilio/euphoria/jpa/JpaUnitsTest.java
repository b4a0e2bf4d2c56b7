/*
 * Checks unit selection when two persistence.xml files are visible: the named unit resolves, while
 * an unnamed or unknown unit raises EuphoriaException with a fixed message. The failing beans are
 * reached through Instance, so their errors surface at get() inside the test rather than while the
 * test instance itself is injected.
 */
package com.obrilio.euphoria.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obrilio.euphoria.exception.EuphoriaException;
import com.obrilio.euphoria.test.EuphoriaRunner;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class JpaUnitsTest {

    public static class Unnamed {
        @Inject EntityManager entityManager;
    }

    public static class Unknown {
        @PersistenceContext(unitName = "nope") EntityManager entityManager;
    }

    /** A second persistence.xml on the class path: two units are in use. */
    @BeforeClass
    public static void secondPersistenceXml() throws Exception {
        URL second = new File("target/test-classes/second/").toURI().toURL();
        // The previous context loader becomes the parent, so both the original and the second
        // persistence.xml can be found.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{second}, Thread.currentThread().getContextClassLoader()));
    }

    @PersistenceContext(unitName = "second") EntityManager second;
    @Inject Instance<Unnamed> unnamed;
    @Inject Instance<Unknown> unknown;

    @Test
    public void theUnitNamePicksOneOfSeveral() {
        // The second unit has no Note rows at this point, so the count is 0L.
        assertEquals(0L, second.createQuery("select count(n) from Note n").getSingleResult());
        assertFails(unnamed, "Unit name cannot be empty since there are 2 resource units.");
        assertFails(unknown, "No resource unit named nope found.");
    }

    /**
     * fail throws AssertionError, which the catch does not take, so a get() that succeeds still
     * fails the test.
     */
    private static void assertFails(Instance<?> instance, String message) {
        try {
            instance.get();
            fail("expected " + message);
        } catch (EuphoriaException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
