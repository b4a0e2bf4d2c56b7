/*
 * Checks that two threads, each asking for a Reader at the same moment, both get an open injected
 * EntityManager when the persistence unit is first looked up.
 */
package com.obrilio.euphoria.jpa;

import static org.junit.Assert.assertTrue;

import com.obrilio.euphoria.test.EuphoriaRunner;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class JpaFirstUseTest {

    public static class Reader {
        @Inject EntityManager entityManager;
    }

    @Inject Instance<Reader> readers;

    @Test
    public void twoThreadsFindTheUnitOnFirstUse() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        // Each call asks the Instance for a Reader, so both threads run injection concurrently;
        // invokeAll waits for both, and get rethrows any failure from a thread.
        Callable<Boolean> open = () -> readers.get().entityManager.isOpen();
        for (Future<Boolean> result : pool.invokeAll(Collections.nCopies(2, open))) {
            assertTrue(result.get());
        }
        pool.shutdown();
    }
}
