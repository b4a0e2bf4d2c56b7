/*
 * Creates BeetlSQL's main SqlManagerFactoryBean from the application's DataSource, the JDBC URL
 * that Spring Boot resolves and the bound BeetlSQL properties, and marks it primary. An imported
 * registrar can add a BeetlSqlScannerConfigurer that points back to that factory through a shared
 * bean-name constant. The scanner is added only when none is declared and a base package is
 * configured. The whole configuration applies only when SqlManagerFactoryBean is on the classpath,
 * and it is ordered after the Druid auto-configuration.
 */
package com.obrilio.euphoria.autoconfigure.data;

import com.obrilio.euphoria.core.AbstractBeanPostProcessorsRegistrar;
import com.obrilio.euphoria.data.beetlsql.BeetlSQLProperties;
import com.obrilio.euphoria.data.beetlsql.SqlManagerFactoryBeanBuilder;

import javax.sql.DataSource;

import org.beetl.sql.ext.spring4.BeetlSqlScannerConfigurer;
import org.beetl.sql.ext.spring4.SqlManagerFactoryBean;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * BeetlSQL自动配置
 *
 */
@Configuration
@ConditionalOnClass(SqlManagerFactoryBean.class)
@Import(BeetlSQLAutoConfiguration.BeanPostProcessorsRegistrar.class)
@AutoConfigureAfter(DruidAutoConfiguration.class)
@EnableConfigurationProperties(BeetlSQLProperties.class)
public class BeetlSQLAutoConfiguration {

    static final String SQL_MANAGER_FACTORY_BEAN_NAME = "sqlManagerFactoryBean";

    /**
     * 构造BeetlSQL主管理器
     * @see SqlManagerFactoryBeanBuilder
     * @param datasource
     *            数据源
     * @param dataSourceProperties
     *          SpringBoot数据源配置
     * @param beetlSQLProperties
     *            SpringBoot自定义配置BeetlSQL
     * @return BeetlSQL管理器工厂bean
     * @throws Exception
     *            管理器构造异常
     */
    @Bean(name = SQL_MANAGER_FACTORY_BEAN_NAME)
    @Primary
    public SqlManagerFactoryBean sqlManagerFactoryBean(DataSource datasource,
                                                       DataSourceProperties dataSourceProperties,
                                                       BeetlSQLProperties beetlSQLProperties) throws Exception {
        // Builder calls are chained in order: the master DataSource, then the URL from
        // DataSourceProperties.determineUrl(), then the BeetlSQL properties, and finally build(),
        // which may throw.
        return new SqlManagerFactoryBeanBuilder()
                .master(datasource)
                .jdbcUrl(dataSourceProperties.determineUrl())
                .properties(beetlSQLProperties)
                .build();
    }

    /**
     * Bean后置处理器注册
     */
    public static class BeanPostProcessorsRegistrar extends AbstractBeanPostProcessorsRegistrar {


        @Override
        protected void doRegisterBeanDefinitions(AnnotationMetadata annotationMetadata, BeanDefinitionRegistry registry) {
            Class<?> klass = BeetlSqlScannerConfigurer.class;
            // Looks up existing scanners, including non-singletons, with eager init disabled so no
            // beans are created. A scanner the application declares itself takes precedence, and
            // then nothing is registered here.
            if (ObjectUtils.isEmpty(beanFactory.getBeanNamesForType(klass, true, false))) {
                String basePackage = environment.getProperty("euphoria.data.beetlsql.base-package");
                // A missing or blank base package means no scanner is registered.
                if (StringUtils.hasText(basePackage)) {
                    // When the dao-suffix property is unset, the suffix falls back to "Dao".
                    RootBeanDefinition beanDefinition = (RootBeanDefinition) BeanDefinitionBuilder.rootBeanDefinition(klass)
                            .addPropertyValue("basePackage", basePackage)
                            .addPropertyValue("daoSuffix", environment.getProperty("euphoria.data.beetlsql.dao-suffix", "Dao"))
                            .addPropertyValue("sqlManagerFactoryBeanName", SQL_MANAGER_FACTORY_BEAN_NAME)
                            .getBeanDefinition();
                    // Marks the definition as infrastructure rather than defined by the
                    // application.
                    beanDefinition.setSynthetic(true);
                    registry.registerBeanDefinition("beetlSqlScannerConfigurer", beanDefinition);
                }
            }

        }
    }
}
