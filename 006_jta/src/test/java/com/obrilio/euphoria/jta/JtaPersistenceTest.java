/*
 * Checks that an injected EntityManager joins transactions begun through the injected
 * UserTransaction: one persist is committed, one is rolled back, and a count inside a third
 * transaction sees only the first. It also checks that Hibernate was set up with
 * EuphoriaJtaPlatform.
 */
package com.obrilio.euphoria.jta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrilio.euphoria.jpa.hibernate.EuphoriaJtaPlatform;
import com.obrilio.euphoria.test.EuphoriaRunner;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceUnit;
import javax.transaction.UserTransaction;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.transaction.jta.platform.spi.JtaPlatform;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class JtaPersistenceTest {

    @PersistenceContext EntityManager entityManager;
    @PersistenceUnit EntityManagerFactory factory;
    @Inject UserTransaction transaction;

    @Test
    public void entityManagerJoinsTheRunningTransaction() throws Exception {
        transaction.begin();
        entityManager.persist(item("kept"));
        transaction.commit();
        transaction.begin();
        entityManager.persist(item("discarded"));
        transaction.rollback();

        // The count runs in its own transaction; the expected 1L is the kept item alone, since the
        // discarded one was rolled back.
        transaction.begin();
        assertEquals(1L, entityManager.createQuery("select count(i) from Item i").getSingleResult());
        transaction.commit();
        // Hibernate holds the JTA platform as a service in its registry, reached by unwrapping the
        // factory to SessionFactoryImplementor.
        JtaPlatform platform = factory.unwrap(SessionFactoryImplementor.class).getServiceRegistry().getService(JtaPlatform.class);
        assertTrue(platform instanceof EuphoriaJtaPlatform);
    }

    private static Item item(String name) {
        Item item = new Item();
        item.name = name;
        return item;
    }
}
