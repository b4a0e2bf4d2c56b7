/*
 * Boots with no-url.yml; the empty test passes only if startup throws EuphoriaException, which the
 * runner reports as the test's exception.
 */
package com.obrilio.euphoria.datasource;

import com.obrilio.euphoria.exception.EuphoriaException;
import com.obrilio.euphoria.test.EuphoriaRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class DataSourceWithoutUrlTest {

    @BeforeClass
    public static void noUrl() {
        System.setProperty("euphoria.config.path", "target/test-classes/no-url.yml");
    }

    @Test(expected = EuphoriaException.class)
    public void startupFails() {
    }
}
