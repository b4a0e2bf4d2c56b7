/*
 * Points the boot at datasources.yml with two pools, "plain" and "xa". Checks that each pool is
 * injected by @Named, works, and is the same object bound in JNDI. Also checks that an unqualified
 * or unknown DataSource fails with a clear cause.
 */
package com.obrilio.euphoria.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.druid.pool.DruidDataSource;
import com.obrilio.euphoria.exception.EuphoriaException;
import com.obrilio.euphoria.test.EuphoriaRunner;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.inject.Named;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.sql.XADataSource;
import javax.sql.XAConnection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EuphoriaRunner.class)
public class DataSourceTest {

    /**
     * Reached only through Instance, so its failing lookup surfaces at get() instead of breaking
     * the boot.
     */
    public static class Unnamed {
        @Inject DataSource dataSource;
    }

    public static class Unknown {
        @Inject @Named("nope") DataSource dataSource;
    }

    @BeforeClass
    public static void twoDataSources() {
        // Must be set before the runner boots, which reads the configuration path.
        System.setProperty("euphoria.config.path", "target/test-classes/datasources.yml");
    }

    @Inject @Named("plain") DataSource plain;
    @Inject @Named("xa") XADataSource xa;
    @Inject Instance<Unnamed> unnamed;
    @Inject Instance<Unknown> unknown;

    @Test
    public void namedPoolsAreInjectedAndBoundInJndi() throws Exception {
        // "SELECT 1" proves that the pool hands out a working connection.
        try (Connection connection = plain.getConnection(); ResultSet rs = connection.createStatement().executeQuery("SELECT 1")) {
            assertTrue(rs.next());
        }
        XAConnection xaConnection = xa.getXAConnection();
        assertTrue(xaConnection.getXAResource() != null);
        xaConnection.close();
        // The xa pool is expected to be a DruidDataSource with maxActive 3.
        assertEquals(3, ((DruidDataSource) xa).getMaxActive());
        // Bound under java:comp/datasources/ plus the pool name, as the very instance that was
        // injected.
        assertSame(plain, new InitialContext().lookup("java:comp/datasources/plain"));
        assertSame(xa, new InitialContext().lookup("java:comp/datasources/xa"));
    }

    @Test
    public void ambiguousAndUnknownNamesFail() {
        // With two pools and no name, resolution is ambiguous; the message lists the pool names in
        // order.
        assertFails(unnamed, "Ambiguous DataSource found. Possible data sources are: [plain, xa]");
        assertFails(unknown, "No DataSource named nope found.");
    }

    private static void assertFails(Instance<?> instance, String cause) {
        try {
            instance.get();
            fail("expected " + cause);
        } catch (EuphoriaException e) {
            // The EuphoriaException carries the message on its cause, not on itself.
            assertEquals(cause, e.getCause().getMessage());
        }
    }
}
