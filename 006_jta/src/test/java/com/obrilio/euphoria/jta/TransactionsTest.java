/*
 * Exercises transactional observers, JNDI names and per-method timeouts. An event fired inside a
 * transaction reaches the AFTER_SUCCESS observer only after commit and not after rollback. The
 * three JTA objects are looked up under java:comp. A Transactional method marked with a one-second
 * TransactionTimeout fails once it sleeps past that limit, while an unmarked method sleeps just as
 * long and returns.
 */
package com.obrilio.euphoria.jta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrilio.euphoria.test.EuphoriaRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.event.TransactionPhase;
import javax.inject.Inject;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionSynchronizationRegistry;
import javax.transaction.Transactional;
import javax.transaction.UserTransaction;

import org.junit.Test;
import org.junit.runner.RunWith;

/** One test method: the JTA names are bound once per JVM. */
@RunWith(EuphoriaRunner.class)
public class TransactionsTest {
    /**
     * Static because the container creates Listener, not the test; the observer writes here and
     * the test reads the same list.
     */
    static final List<String> SEEN = new CopyOnWriteArrayList<>();

    public static class Listener {
        void afterSuccess(@Observes(during = TransactionPhase.AFTER_SUCCESS) String saved) {
            SEEN.add(saved);
        }
    }

    public static class Slow {
        @Transactional
        @TransactionTimeout(1)
        public void outlivesItsTimeout() throws InterruptedException {
            Thread.sleep(2500);
        }

        @Transactional
        public void keepsTheDefaultTimeout() throws InterruptedException {
            Thread.sleep(2500);
        }
    }

    @Inject UserTransaction transaction;
    @Inject Event<String> saved;
    @Inject Slow slow;

    @Test
    public void transactionsObserversJndiAndTimeout() throws Exception {
        transaction.begin();
        saved.fire("committed");
        // Still empty: AFTER_SUCCESS delivery waits for the commit.
        assertTrue(SEEN.isEmpty());
        transaction.commit();
        transaction.begin();
        saved.fire("rolled back");
        transaction.rollback();
        // Only the first event arrived; the one fired in the rolled-back transaction was dropped.
        assertEquals(Collections.singletonList("committed"), SEEN);

        InitialContext context = new InitialContext();
        assertTrue(context.lookup("java:comp/TransactionManager") instanceof TransactionManager);
        assertTrue(context.lookup("java:comp/UserTransaction") instanceof UserTransaction);
        assertTrue(context.lookup("java:comp/TransactionSynchronizationRegistry") instanceof TransactionSynchronizationRegistry);

        try {
            slow.outlivesItsTimeout();
            fail("the transaction outlived its timeout");
        } catch (Exception rolledBack) {
            // The test only requires that the exception text mention a rollback; the exact
            // exception type is left open.
            assertTrue(String.valueOf(rolledBack), String.valueOf(rolledBack).contains("Rollback"));
        }
        // Sleeping 2.5 s without TransactionTimeout must succeed, so the default timeout is longer
        // than that.
        slow.keepsTheDefaultTimeout();
    }
}
