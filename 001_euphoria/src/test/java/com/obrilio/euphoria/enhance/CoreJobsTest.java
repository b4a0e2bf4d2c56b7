/*
 * Checks Euphoria's core services inside a booted container. @Resource lookups reach JNDI bindings
 * for the data source, BeanManager and ValidatorFactory. @Lazy defers bean creation until the
 * first call, @Audit logs calls to the audit file, and an injected Logger is named after its
 * class. It also checks that the DMax constraint is enforced.
 */
package com.obrilio.euphoria.enhance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.test.EuphoriaRunner;
import com.obrilio.euphoria.utils.Logger;
import com.obrilio.euphoria.validator.constraints.DMax;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.enterprise.inject.spi.BeanManager;
import javax.inject.Inject;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.validation.ValidatorFactory;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class CoreJobsTest {
    static final AtomicInteger CREATED = new AtomicInteger();

    public static class Expensive {
        @PostConstruct
        void created() {
            CREATED.incrementAndGet();
        }

        public String hello() {
            return "hello";
        }
    }

    public static class AlsoLazy {
        @Inject @Lazy Expensive expensive;
    }

    @Audit
    public static class Audited {
        public int twice(int value) {
            return value * 2;
        }

        public void fail(String why) {
            throw new IllegalStateException(why);
        }
    }

    public static class Measure {
        /**
         * Limit 10.5: 10.0 passes, null passes, and 11.0 gives one violation (test at 714).
         */
        @DMax(10.5) Double value;

        Measure(Double value) {
            this.value = value;
        }
    }

    @Inject DataSource dataSource;
    @Resource(lookup = "java:comp/datasources/main") DataSource jndiDataSource;
    @Resource(lookup = "java:comp/BeanManager") BeanManager beanManager;
    @Resource(lookup = "java:comp/ValidatorFactory") ValidatorFactory validatorFactory;
    @Inject @Lazy Expensive expensive;
    @Inject AlsoLazy alsoLazy;
    @Inject Audited audited;
    @Inject Logger logger;

    @Test
    public void resourcesAreLookedUpInJndi() {
        assertSame(dataSource, jndiDataSource);
        assertTrue(beanManager.getBeans(Euphoria.class).size() == 1);
    }

    @Test
    public void lazyBeanIsCreatedOnFirstCall() {
        // Injection alone creates nothing; the counter stays 0 until the first call.
        assertEquals(0, CREATED.get());
        // Generated proxy classes carry "$$" in their names.
        assertTrue(expensive.getClass().getName().contains("$$"));
        assertEquals("hello", expensive.hello());
        assertEquals(1, CREATED.get());
        assertEquals("hello", alsoLazy.expensive.hello());
    }

    @Test
    public void auditedCallsAreLoggedToTheConfiguredFile() throws Exception {
        assertEquals(4, audited.twice(2));
        try {
            audited.fail("boom");
            fail();
        } catch (IllegalStateException expected) {
        }
        // Path from the test logging configuration; the file is read after both calls return.
        String log = new String(Files.readAllBytes(Paths.get("target/logs/audit.log")), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("[AUDIT] [SUCCESS]") && log.contains(Audited.class.getCanonicalName() + ".twice(2)"));
        // FAIL is padded to the width of SUCCESS: "   FAIL" is seven characters, like "SUCCESS".
        assertTrue(log, log.contains("[AUDIT] [   FAIL]") && log.contains(".fail(boom)"));
        // An injected Logger is named after the class of its injection point.
        assertEquals(CoreJobsTest.class.getName(), logger.getName());
    }

    @Test
    public void validatorFactoryIsBoundWhileRunning() throws NamingException {
        assertTrue(validatorFactory.getValidator().validate(new Measure(10.0)).isEmpty());
        assertTrue(validatorFactory.getValidator().validate(new Measure(null)).isEmpty());
        assertEquals(1, validatorFactory.getValidator().validate(new Measure(11.0)).size());
        // The factory is also bound in JNDI while Euphoria runs.
        assertSame(validatorFactory, new InitialContext().lookup("java:comp/ValidatorFactory"));
    }
}
