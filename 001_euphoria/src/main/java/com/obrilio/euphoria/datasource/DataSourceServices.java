/*
 * Creates the configured JDBC connection pools when the server enters its initializing state, and
 * hands them to injection points asking for a DataSource or XADataSource. loadDataSources builds
 * one Druid pool per configuration entry, binds it in JNDI under java:comp/datasources/ plus its
 * key, and publishes the set as a sorted read-only map. The two producers read that map, choosing
 * by the @Named value on the injection point or, without one, the only configured pool.
 * dataSourceMap stays null until loadDataSources has run, so both producers depend on the
 * initializing event coming first.
 */
package com.obrilio.euphoria.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.xa.DruidXADataSource;
import com.alibaba.druid.util.JdbcUtils;
import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.exception.EuphoriaException;
import com.obrilio.euphoria.ServerStatus;
import com.obrilio.euphoria.common.Status;
import com.obrilio.euphoria.config.Configuration;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.CommonDataSource;
import javax.sql.DataSource;
import javax.sql.XADataSource;

@Singleton
public class DataSourceServices {

    @Inject
    @Configuration("euphoria.datasources")
    private Map<String, DataSourceConfiguration> configurations;

    /**
     * Sorted by name and replaced as a whole, so readers never see a partly built map.
     */
    private NavigableMap<String, CommonDataSource> dataSourceMap;

    @Produces
    public DataSource getDataSource(InjectionPoint ip) {
        Named named = ip.getAnnotated().getAnnotation(Named.class);
        // Without @Named the choice is unambiguous only when exactly one pool exists; zero pools,
        // or one that is not a DataSource, end in the not-found error below.
        if (named == null) {
            if (dataSourceMap.size() > 1) {
                throw new EuphoriaException("Ambiguous DataSource injection point at " + ip
                        + ". Possible data sources are: " + Arrays.toString(dataSourceMap.keySet().toArray()));
            } else if (dataSourceMap.size() == 1) {
                CommonDataSource dataSource = dataSourceMap.firstEntry().getValue();
                if (dataSource instanceof DataSource) {
                    return (DataSource) dataSource;
                }
            }
            throw new EuphoriaException("No DataSource found.");
        } else {
            // An unknown name returns null from the map, which fails the instanceof check and
            // reaches the named not-found error.
            CommonDataSource dataSource = dataSourceMap.get(named.value());
            if (dataSource instanceof DataSource) {
                return (DataSource) dataSource;
            }
            throw new EuphoriaException("No DataSource named " + named.value() + " found.");
        }
    }

    @Produces
    public XADataSource getXADataSource(InjectionPoint ip) {
        Named named = ip.getAnnotated().getAnnotation(Named.class);
        // Same selection rules as getDataSource, but the chosen pool must also implement
        // XADataSource.
        if (named == null) {
            if (dataSourceMap.size() > 1) {
                throw new EuphoriaException("Ambiguous XADataSource injection point at " + ip
                        + ". Possible data sources are: " + Arrays.toString(dataSourceMap.keySet().toArray()));
            } else if (dataSourceMap.size() == 1) {
                CommonDataSource dataSource = dataSourceMap.firstEntry().getValue();
                if (dataSource instanceof XADataSource) {
                    return (XADataSource) dataSource;
                }
            }
            throw new EuphoriaException("No XADataSource found.");
        } else {
            CommonDataSource dataSource = dataSourceMap.get(named.value());
            if (dataSource instanceof XADataSource) {
                return (XADataSource) dataSource;
            }
            throw new EuphoriaException("No XADataSource named " + named.value() + " found.");
        }
    }

    public void loadDataSources(@Observes @ServerStatus(Status.INITIALIZING) Euphoria euphoria) {
        if (configurations != null) {
            // Built locally and assigned to the field only after every entry succeeds, so a
            // failure leaves the field unchanged.
            TreeMap<String, CommonDataSource> dataSourceMap = new TreeMap<>();

            try {
                InitialContext ctx = new InitialContext();
                for (Map.Entry<String, DataSourceConfiguration> e : configurations.entrySet()) {
                    DataSourceConfiguration cfg = e.getValue();
                    String driverName = cfg.getDriver();

                    if (cfg.getUrl() == null || cfg.getUrl().isEmpty()) {
                        throw new EuphoriaException("Driver url can not be null or empty.");
                    }

                    if (driverName == null || driverName.isEmpty()) {
                        // With no explicit driver, Druid derives the driver class name from the
                        // URL; it may still come back null or empty, in which case no class is
                        // loaded.
                        driverName = JdbcUtils.getDriverClassName(cfg.getUrl());
                    }

                    Class<?> driverClass = null;
                    if (driverName != null && !driverName.isEmpty()) {
                        // Loaded through the context class loader only to decide between a plain
                        // and an XA pool below.
                        driverClass = Thread.currentThread().getContextClassLoader().loadClass(driverName);
                    }

                    DruidDataSource dataSource = createFromDriver(driverClass);

                    dataSource.setUrl(cfg.getUrl());
                    dataSource.setUsername(cfg.getUsername());
                    dataSource.setPassword(cfg.getPassword());
                    dataSource.setDriverClassName(driverName);

                    // Binding happens before the map entry is added; a NamingException here, such
                    // as for a name that is already bound, aborts the whole load.
                    ctx.bind("java:comp/datasources/" + e.getKey(), dataSource);

                    dataSourceMap.put(e.getKey(), dataSource);
                }
                this.dataSourceMap = Collections.unmodifiableNavigableMap(dataSourceMap);
            } catch (ClassNotFoundException | SQLException | NamingException e) {
                throw new EuphoriaException(e);
            }

        } else {
            dataSourceMap = Collections.emptyNavigableMap();
        }
    }

    private DruidDataSource createFromDriver(Class<?> cls) {
        // An XA pool is chosen only when the driver class itself implements XADataSource; a
        // missing driver class falls back to the plain pool.
        if (cls != null && XADataSource.class.isAssignableFrom(cls)) {
            return new DruidXADataSource();
        } else {
            return new DruidDataSource();
        }
    }
}
