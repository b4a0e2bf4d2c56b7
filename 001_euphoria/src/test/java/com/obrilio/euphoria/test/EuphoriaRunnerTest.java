/*
 * EuphoriaRunner boots a new Euphoria for each test method. Types listed in @MockBeans, and fields
 * marked @MockBean, are injected as Mockito mocks. The static previous field shows that the two
 * methods saw different Euphoria instances, in whichever order they run.
 */
package com.obrilio.euphoria.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.common.Status;

import javax.inject.Inject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mockito;

@RunWith(EuphoriaRunner.class)
@MockBeans({EuphoriaRunnerTest.Clock.class})
public class EuphoriaRunnerTest {
    // Static because JUnit makes a new test instance per method.
    private static Euphoria previous;

    public interface Clock {
        long now();
    }

    public interface Greeter {
        String greet();
    }

    /** Implemented only in a class nested in another EuphoriaRunner test, which is vetoed here. */
    public interface Nested {
    }

    @Inject Clock clock;
    @Inject @MockBean Greeter greeter;
    @Inject Euphoria euphoria;
    @Inject javax.enterprise.inject.Instance<Nested> nested;

    @Test
    public void injectsMocksIntoABootedEuphoria() {
        assertTrue(Mockito.mockingDetails(clock).isMock());
        when(greeter.greet()).thenReturn("hi");
        assertEquals("hi", greeter.greet());
        // StartupFailureTest.FailingStart, the only implementation shown, is no bean in this boot.
        assertTrue(nested.isUnsatisfied());
        checkFreshEuphoria();
    }

    @Test
    public void bootsAgainForEachMethod() {
        checkFreshEuphoria();
    }

    private void checkFreshEuphoria() {
        assertEquals(Status.STARTED, euphoria.getStatus());
        // previous is the instance from the other method, or null when this one runs first.
        assertNotSame(previous, euphoria);
        previous = euphoria;
    }
}
