/*
 * An observer of the Initializing event throws. The runner reports that IllegalStateException as
 * the test's outcome, so the empty method passes only if startup fails that way.
 */
package com.obrilio.euphoria.test;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.common.status.Initializing;

import javax.enterprise.event.Observes;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class StartupFailureTest {

    public static class FailingStart implements EuphoriaRunnerTest.Nested {
        void fail(@Observes @Initializing Euphoria euphoria) {
            throw new IllegalStateException("cannot start");
        }
    }

    @Test(expected = IllegalStateException.class)
    public void startupFailureIsTheExpectedException() {
    }
}
