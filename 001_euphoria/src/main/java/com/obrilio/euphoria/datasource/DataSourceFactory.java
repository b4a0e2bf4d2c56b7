/*
 * Builds Druid connection pools from the "euphoria.datasources" configuration when the Euphoria
 * initializing event fires. It binds each pool in JNDI and keeps them in a read-only, name-sorted
 * map. The two producers read the injection point's @Named value and resolve it against that map.
 * loadDataSources must therefore run before anything injects a DataSource or XADataSource, since
 * dataSources stays unset until then.
 */
package com.obrilio.euphoria.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.xa.DruidXADataSource;
import com.alibaba.druid.util.JdbcUtils;
import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.common.status.Initializing;
import com.obrilio.euphoria.config.Configuration;
import com.obrilio.euphoria.support.EuphoriaDefault;
import com.obrilio.euphoria.utils.Errors;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Default;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.inject.Inject;
import javax.inject.Named;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.CommonDataSource;
import javax.sql.DataSource;
import javax.sql.XADataSource;

@ApplicationScoped
public class DataSourceFactory {


    @Inject @Configuration("euphoria.datasources")
    private Map<String, DataSourceConfiguration> configurations;

    /**
     * Assigned once by loadDataSources, either as an empty map or as an unmodifiable view of the
     * pools built there.
     */
    private NavigableMap<String, CommonDataSource> dataSources;

    private <T extends CommonDataSource> T getDataSource(Class<T> type, String name) {
        if (name == null) {
            if (dataSources.size() > 1) {
                throw Errors.resource("Ambiguous %s found. Possible data sources are: %s", type.getSimpleName(), dataSources.keySet());
            }
            if (dataSources.size() == 1) {
                CommonDataSource dataSource = dataSources.firstEntry().getValue();
                if (dataSource != null && type.isInstance(dataSource)) {
                    return type.cast(dataSource);
                }
            }
            throw Errors.resource("No %s found.", type.getSimpleName());
        }
        CommonDataSource dataSource = dataSources.get(name);
        // The isInstance check makes an XADataSource request match only a pool that implements
        // XADataSource, even when the name exists.
        if (dataSource != null && type.isInstance(dataSource)) {
            return type.cast(dataSource);
        }
        throw Errors.resource("No %s named %s found.", type.getSimpleName(), name);
    }

    /**
     * Any lookup failure, including the resource errors thrown above, is wrapped as a service
     * error that names the injection point.
     */
    @Produces @Default @EuphoriaDefault
    public DataSource getDataSource(InjectionPoint ip) {
        // A missing @Named becomes a null name, which selects the default-by-uniqueness path.
        Named named = ip.getAnnotated().getAnnotation(Named.class);
        try {
            return getDataSource(DataSource.class, named != null ? named.value() : null);
        } catch (Exception e) {
            throw Errors.service(e, "Cannot retrieve DataSource for injection point %s", ip);
        }
    }

    @Produces @Default @EuphoriaDefault
    public XADataSource getXADataSource(InjectionPoint ip) {
        Named named = ip.getAnnotated().getAnnotation(Named.class);
        try {
            return getDataSource(XADataSource.class, named != null ? named.value() : null);
        } catch (Exception e) {
            throw Errors.service(e, "Cannot retrieve XADataSource for injection point %s", ip);
        }
    }


    public void loadDataSources(@Observes @Initializing Euphoria euphoria) {
        // Without configuration the map becomes empty, so later lookups fail with "No ... found"
        // instead of dereferencing null.
        if (configurations == null) {
            this.dataSources = Collections.emptyNavigableMap();
            return;
        }

        // Sorted keys keep firstEntry deterministic and make the ambiguity message list names in
        // order.
        TreeMap<String, CommonDataSource> map = new TreeMap<>();

        try {
            InitialContext ctx = new InitialContext();
            for (Map.Entry<String, DataSourceConfiguration> e : configurations.entrySet()) {
                DataSourceConfiguration cfg = e.getValue();

                DruidDataSource dataSource = createDruidDataSource(cfg);
                // Each pool is bound as java:comp/datasources/<key> before it enters the map; a
                // binding failure surfaces as the NamingException handled below.
                ctx.bind("java:comp/datasources/" + e.getKey(), dataSource);

                map.put(e.getKey(), dataSource);
            }
            // The map is published only after every pool is built and bound. A failure partway
            // leaves dataSources unassigned, while pools bound earlier remain in JNDI.
            this.dataSources = Collections.unmodifiableNavigableMap(map);
        } catch (ClassNotFoundException | SQLException e) {
            // These two checked exceptions come from createDruidDataSource.
            throw Errors.rethrow(e);
        } catch (NamingException e) {
            throw Errors.service(e, "Bind datasource to JNDI context failed");
        }
    }

    private DruidDataSource createDruidDataSource(DataSourceConfiguration cfg) throws SQLException,
            ClassNotFoundException{
        // The URL is mandatory because it also serves to infer the driver when none is configured.
        if (cfg.getUrl() == null || cfg.getUrl().isEmpty()) {
            throw Errors.resource("Driver url can not be null or empty. config: %s", cfg);
        }

        String driverName = cfg.getDriver();

        if (driverName == null || driverName.isEmpty()) {
            // An empty or absent driver name is derived from the URL through Druid's JdbcUtils.
            driverName = JdbcUtils.getDriverClassName(cfg.getUrl());
        }

        // The jta flag selects the XA pool variant; both are DruidDataSource, so the same setters
        // apply to either.
        DruidDataSource dataSource = cfg.isJta() ? new DruidXADataSource() : new DruidDataSource();

        dataSource.setUrl(cfg.getUrl());
        dataSource.setUsername(cfg.getUsername());
        dataSource.setPassword(cfg.getPassword());
        dataSource.setDriverClassName(driverName);
        // Connections from every pool start in auto-commit mode regardless of configuration.
        dataSource.setDefaultAutoCommit(true);

        dataSource.setInitialSize(cfg.getInitialSize());
        dataSource.setMaxActive(cfg.getMaxActive());
        dataSource.setMinIdle(cfg.getMinIdle());
        dataSource.setMaxWait(cfg.getMaxWait());
        dataSource.setValidationQuery(cfg.getValidationQuery());
        dataSource.setValidationQueryTimeout(cfg.getValidationQueryTimeout());
        dataSource.setTestOnBorrow(cfg.isTestOnBorrow());
        dataSource.setTestOnReturn(cfg.isTestOnReturn());
        dataSource.setTestWhileIdle(cfg.isTestWhileIdle());

        return dataSource;
    }

}
