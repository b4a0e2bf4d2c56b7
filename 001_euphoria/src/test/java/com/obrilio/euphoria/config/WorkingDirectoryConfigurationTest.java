/*
 * Before the boot, writes an application.yaml that sets app.name into a new temporary directory
 * and points user.dir at it. The test then checks that the injected name has the value from that
 * file.
 */
package com.obrilio.euphoria.config;

import static org.junit.Assert.assertEquals;

import com.obrilio.euphoria.test.EuphoriaRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.inject.Inject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** application.yaml in the working directory comes before application.yml on the class path. */
@RunWith(EuphoriaRunner.class)
public class WorkingDirectoryConfigurationTest {

    @BeforeClass
    public static void workingDirectory() throws Exception {
        Path dir = Files.createTempDirectory("euphoria");
        Files.write(dir.resolve("application.yaml"), "app:\n  name: from the working directory\n".getBytes(StandardCharsets.UTF_8));
        // Set in @BeforeClass, before the runner boots Euphoria for the test method; the property
        // stays changed for the rest of the JVM.
        System.setProperty("user.dir", dir.toString());
    }

    @Inject @Configuration("app.name") String name;

    @Test
    public void readsTheFileInTheWorkingDirectory() {
        assertEquals("from the working directory", name);
    }
}
