/*
 * Assembles a BeetlSQL SqlManagerFactoryBean from fields set fluently: a master DataSource with
 * optional slaves, a database style, and BeetlSQLProperties. build first wraps the data sources,
 * then picks the dialect and sets a classpath SQL loader rooted at the configured directory. After
 * that it adds interceptors and, last, the name conversion. master and properties must be set
 * before build, and the dialect needs either dbStyle or a jdbcUrl whose driver is recognized.
 */
package com.obrilio.euphoria.data.beetlsql;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.sql.DataSource;

import lombok.Data;
import lombok.SneakyThrows;
import lombok.experimental.Accessors;

import org.beetl.sql.core.ClasspathLoader;
import org.beetl.sql.core.Interceptor;
import org.beetl.sql.core.NameConversion;
import org.beetl.sql.core.UnderlinedNameConversion;
import org.beetl.sql.core.db.DB2SqlStyle;
import org.beetl.sql.core.db.DBStyle;
import org.beetl.sql.core.db.H2Style;
import org.beetl.sql.core.db.MySqlStyle;
import org.beetl.sql.core.db.OracleStyle;
import org.beetl.sql.core.db.PostgresStyle;
import org.beetl.sql.core.db.SQLiteStyle;
import org.beetl.sql.core.db.SqlServerStyle;
import org.beetl.sql.ext.DebugInterceptor;
import org.beetl.sql.ext.TimeStatInterceptor;
import org.beetl.sql.ext.spring4.BeetlSqlDataSource;
import org.beetl.sql.ext.spring4.SqlManagerFactoryBean;
import org.springframework.boot.jdbc.DatabaseDriver;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * SqlManagerFactoryBean的建造者。
 */
@Data
@Accessors(fluent = true)
public class SqlManagerFactoryBeanBuilder {


    private DataSource master;

    private DataSource[] slaves;

    /**
     * Read only when dbStyle is null, to detect the database from the URL.
     */
    private String jdbcUrl;

    /**
     * An explicit style; when set, it takes priority over detection from jdbcUrl.
     */
    private DBStyle dbStyle;

    private BeetlSQLProperties properties;


    /**
     * 构建一个SqlManagerFactoryBean。
     *
     * @return SqlManagerFactoryBean
     */
    public SqlManagerFactoryBean build() {
        // Fails fast with a NullPointerException when master or properties is missing, before
        // anything is built.
        Preconditions.checkNotNull(master);
        Preconditions.checkNotNull(properties);

        BeetlSqlDataSource source = new BeetlSqlDataSource();
        source.setMasterSource(master);
        // slaves may be null and is passed on as given.
        source.setSlaves(slaves);

        SqlManagerFactoryBean factory = new SqlManagerFactoryBean();
        factory.setCs(source);
        factory.setDbStyle(determineDbStyle());
        factory.setSqlLoader(new ClasspathLoader(properties.getSqlLoaderRoot()));

        addInterceptors(factory);
        addNameConversion(factory);
        return factory;
    }

    /**
     * 给SqlManagerFactoryBean添加相关拦截器（DebugInterceptor、TimeStatInterceptor）。
     *
     * @param factory SqlManagerFactoryBean
     */
    private void addInterceptors(SqlManagerFactoryBean factory) {
        List<Interceptor> interceptors = Lists.newArrayList();
        if (properties.isDebugEnabled()) {
            // debugIncludes has no default, so it may reach DebugInterceptor as null.
            DebugInterceptor debugInterceptor = new DebugInterceptor(properties.getDebugIncludes());
            interceptors.add(debugInterceptor);
        }

        if (properties.isTimeStatEnabled()) {
            TimeStatInterceptor timeStatInterceptor = new TimeStatInterceptor(properties.getTimeStatExcludes(), properties.getTimeStatMax());
            interceptors.add(timeStatInterceptor);
        }

        // setInterceptors is called only when at least one interceptor is enabled, so with both
        // flags false the factory's interceptors are left untouched.
        if (!CollectionUtils.isEmpty(interceptors)) {
            factory.setInterceptors(interceptors.toArray(new Interceptor[interceptors.size()]));
        }
    }

    /**
     * 加载用户自定义表对象的命名规则。
     *
     * @param factory SqlManagerFactoryBean
     */
    @SneakyThrows
    private void addNameConversion(SqlManagerFactoryBean factory) {
        // A null or empty class name falls back to underscore naming; otherwise the class is
        // loaded by name.
        if (StringUtils.isEmpty(properties.getNameConversion())) {
            factory.setNc(new UnderlinedNameConversion());
        } else {
            Class<?> ncClass = ClassUtils.forName(properties.getNameConversion(), ClassUtils.getDefaultClassLoader());
            // Throws IllegalArgumentException, before any instance is created, if the class does
            // not implement NameConversion.
            Assert.isAssignable(NameConversion.class, ncClass);
            // Needs an accessible no-argument constructor; its checked exceptions, like
            // ClassNotFoundException from forName, escape unchecked through @SneakyThrows.
            NameConversion nc = (NameConversion) ncClass.newInstance();
            factory.setNc(nc);
        }
    }

    /**
     * 查找合适的SqlStyle对象。
     *
     * @return DBStyle
     */
    private DBStyle determineDbStyle() {
        if (dbStyle != null) {
            return dbStyle;
        }

        DatabaseDriver driver = DatabaseDriver.fromJdbcUrl(jdbcUrl);
        switch (driver) {
            case H2:
                return new H2Style();
            // This empty case falls through, so MySQL and MariaDB share MySqlStyle.
            case MYSQL:

            case MARIADB:
                return new MySqlStyle();
            case SQLITE:
                return new SQLiteStyle();

            case ORACLE:
                return new OracleStyle();
            case POSTGRESQL:
                return new PostgresStyle();

            case SQLSERVER:
                return new SqlServerStyle();

            // This empty case falls through, so both DB2 drivers use DB2SqlStyle.
            case DB2:

            case DB2_AS400:
                return new DB2SqlStyle();
            default:
                // Any driver not listed above, including an unknown one, stops the build with this
                // exception.
                throw new UnsupportedOperationException("BeetlSQL currently not support url " + jdbcUrl);
        }
    }
}
