/*
 * Checks Euphoria's lifecycle end to end. runsThroughEveryStatus boots App through Euphoria.run,
 * stops it from a second thread while the main thread waits, then shuts it down and compares the
 * status events App recorded in SEEN. bootstrapBootsAgainAfterClose boots twice through a
 * closed-by-try Bootstrap and checks the errors of a Euphoria that was never initialized.
 */
package com.obrilio.euphoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obrilio.euphoria.common.Status;
import com.obrilio.euphoria.common.status.Disposed;
import com.obrilio.euphoria.common.status.Disposing;
import com.obrilio.euphoria.common.status.Initialized;
import com.obrilio.euphoria.common.status.Initializing;
import com.obrilio.euphoria.common.status.Started;
import com.obrilio.euphoria.common.status.Starting;
import com.obrilio.euphoria.common.status.Stopped;
import com.obrilio.euphoria.common.status.Stopping;
import com.obrilio.euphoria.exception.EuphoriaException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.enterprise.event.Observes;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The Bootstrap test runs first: the container that Euphoria.run boots stays up until the JVM exits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EuphoriaLifecycleTest {
    /**
     * Static and copy-on-write because events can be added from the stopper thread while the main
     * thread waits or reads.
     */
    static final List<Status> SEEN = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void plainBoot() {
        // Set before any test, so boots in this JVM run with PlainBootExtension vetoing the
        // EuphoriaRunner test classes.
        System.setProperty("euphoria.plain", "true");
    }

    /**
     * Passed to Euphoria.run; each observer records the status of its qualifier, so SEEN lists the
     * events in the order they fired.
     */
    public static class App {
        void initializing(@Observes @Initializing Euphoria e) { SEEN.add(Status.INITIALIZING); }
        void initialized(@Observes @Initialized Euphoria e) { SEEN.add(Status.INITIALIZED); }
        void starting(@Observes @Starting Euphoria e) { SEEN.add(Status.STARTING); }
        void started(@Observes @Started Euphoria e) { SEEN.add(Status.STARTED); }
        void stopping(@Observes @Stopping Euphoria e) { SEEN.add(Status.STOPPING); }
        void stopped(@Observes @Stopped Euphoria e) { SEEN.add(Status.STOPPED); }
        void disposing(@Observes @Disposing Euphoria e) { SEEN.add(Status.DISPOSING); }
        void disposed(@Observes @Disposed Euphoria e) { SEEN.add(Status.DISPOSED); }
    }

    @Test
    public void runsThroughEveryStatus() throws Exception {
        // SEEN is static, so events from earlier boots in the same JVM are dropped first.
        SEEN.clear();
        Euphoria euphoria = Euphoria.run(App.class);
        assertEquals(Status.STARTED, euphoria.getStatus());
        Thread main = Thread.currentThread();
        Thread stopper = new Thread(() -> {
            // Waits until the main thread is blocked inside waitForStop, so stop is not issued
            // before the wait has begun.
            while (main.getState() != Thread.State.WAITING) {
                Thread.yield();
            }
            euphoria.stop();
        });
        stopper.start();
        euphoria.waitForStop();
        assertEquals(Status.STOPPED, euphoria.getStatus());
        // Shutdown after STOPPED fires DISPOSING and then DISPOSED, the last two entries expected
        // below.
        euphoria.shutdown();
        assertEquals(List.of(Status.INITIALIZING, Status.INITIALIZED, Status.STARTING, Status.STARTED,
                Status.STOPPING, Status.STOPPED, Status.DISPOSING, Status.DISPOSED), SEEN);
        // A disposed Euphoria refuses both start and waitForStop, each with its own message.
        assertThrows(euphoria::start, "Euphoria is disposed.");
        assertThrows(euphoria::waitForStop, "Euphoria is not running.");
    }

    @Test
    public void bootstrapBootsAgainAfterClose() {
        // Two rounds show that closing a Bootstrap leaves nothing behind that stops a second boot.
        for (int i = 0; i < 2; i++) {
            Euphoria euphoria;
            // Closing the Bootstrap disposes Euphoria even though it was started, as checked after
            // the block.
            try (Bootstrap bootstrap = new Bootstrap()) {
                bootstrap.initialize();
                euphoria = bootstrap.getEuphoria();
                assertEquals(Status.INITIALIZED, euphoria.getStatus());
                assertNotNull(bootstrap.getWeldManager());
                euphoria.start();
            }
            assertEquals(Status.DISPOSED, euphoria.getStatus());
        }
        Euphoria notInitialized = new Euphoria(null);
        assertThrows(notInitialized::start, "Euphoria is not initialized.");
        assertThrows(() -> new Bootstrap().getWeldManager(), "Euphoria is not initialized.");
    }

    /**
     * Passes only on an EuphoriaException with exactly this message. Any other exception escapes
     * and fails the test, and no exception reaches the failing assertTrue.
     */
    static void assertThrows(Runnable call, String message) {
        try {
            call.run();
        } catch (EuphoriaException e) {
            assertEquals(message, e.getMessage());
            return;
        }
        assertTrue("expected " + message, false);
    }
}
