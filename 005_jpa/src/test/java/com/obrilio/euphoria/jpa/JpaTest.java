/*
 * Checks that a PersistenceContext, a named PersistenceUnit, an injected EntityManager and an
 * injected factory all see the same stored Note, and that the factory is closed by the time class
 * teardown runs.
 */
package com.obrilio.euphoria.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obrilio.euphoria.test.EuphoriaRunner;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceUnit;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class JpaTest {
    /**
     * Static because the AfterClass check runs without a test instance; it holds the object that
     * unwrap returned from the named factory.
     */
    private static EntityManagerFactory used;

    @PersistenceContext EntityManager entityManager;
    @PersistenceUnit(unitName = "main") EntityManagerFactory factory;
    @Inject EntityManager injected;
    @Inject EntityManagerFactory injectedFactory;

    @Test
    public void persistsQueriesAndReadsBack() {
        Note note = new Note();
        note.text = "hello";
        // getTransaction gives a resource-local transaction, so the row is committed before the
        // other handles read it.
        entityManager.getTransaction().begin();
        entityManager.persist(note);
        entityManager.getTransaction().commit();

        // A JPQL count yields a Long, hence the expected value 1L rather than 1.
        assertEquals(1L, injected.createQuery("select count(n) from Note n").getSingleResult());
        assertEquals("hello", injectedFactory.createEntityManager().find(Note.class, note.id).text);
        assertEquals("hello", factory.createEntityManager().find(Note.class, note.id).text);
        used = factory.unwrap(EntityManagerFactory.class);
    }

    @AfterClass
    public static void factoriesAreClosedWithTheContainer() {
        assertFalse(used.isOpen());
    }
}
