/*
 * Builds the Dropwizard metrics setup for Spring: a registry that can hold JVM gauges, plus
 * reporters that publish it to SLF4J logs, to JMX, or over HTTP through an admin servlet. The
 * outer class holds the bound MetricsProperties, and each nested configuration is a non-static
 * inner class, so it reads those settings through the enclosing instance. The metrics-spring
 * adapter takes the registry from getMetricRegistry and passes it to each configureReporters
 * override. Each reporter is gated twice: by ConditionalOnProperty on its class, and again by its
 * enable flag inside the method.
 */
package com.obrilio.euphoria.metrics;

import com.codahale.metrics.JmxReporter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Slf4jReporter;
import com.codahale.metrics.health.HealthCheckRegistry;
import com.codahale.metrics.jvm.BufferPoolMetricSet;
import com.codahale.metrics.jvm.FileDescriptorRatioGauge;
import com.codahale.metrics.jvm.GarbageCollectorMetricSet;
import com.codahale.metrics.jvm.MemoryUsageGaugeSet;
import com.codahale.metrics.jvm.ThreadStatesGaugeSet;
import com.codahale.metrics.servlets.AdminServlet;
import com.codahale.metrics.servlets.MetricsServlet;
import com.obrilio.euphoria.utils.LOG;
import com.ryantenney.metrics.spring.config.annotation.EnableMetrics;
import com.ryantenney.metrics.spring.config.annotation.MetricsConfigurerAdapter;
import com.ryantenney.metrics.spring.servlets.MetricsServletsContextListener;

import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServlet;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.web.WebMvcAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(MetricsProperties.class)
@EnableMetrics(proxyTargetClass = true, exposeProxy = true)
public class MetricsAutoConfiguration extends MetricsConfigurerAdapter {

    /**
     * Bound from euphoria.metrics.* and shared by all nested configurations through the enclosing
     * instance.
     */
    @Autowired
    private MetricsProperties metricsProperties;

    @Configuration
    class MetricsRegistryConfiguration extends MetricsConfigurerAdapter {
        /**
         * Optional: with no MBeanServer bean the field stays null, and only the buffer-pool set is
         * skipped.
         */
        @Autowired(required = false)
        private MBeanServer mBeanServer;

        @Override
        public MetricRegistry getMetricRegistry() {
            // Creates a fresh registry; with jvmEnable false, which is the default, it is returned
            // empty.
            final MetricRegistry registry = new MetricRegistry();
            if (metricsProperties.isJvmEnable()) {
                // Registering a MetricSet under a name prefixes each of its metrics with that
                // name, so every JVM metric key starts with "jvm.".
                registry.register("jvm.gc", new GarbageCollectorMetricSet());
                registry.register("jvm.memory", new MemoryUsageGaugeSet());
                registry.register("jvm.thread-states", new ThreadStatesGaugeSet());
                registry.register("jvm.fd.usage", new FileDescriptorRatioGauge());
                // BufferPoolMetricSet reads buffer-pool MBeans, so it can only be built with a
                // server.
                if (mBeanServer != null) {
                    registry.register("jvm.buffer-pool", new BufferPoolMetricSet(mBeanServer));
                }
            }
            return registry;
        }

        @Override
        public HealthCheckRegistry getHealthCheckRegistry() {
            // Returns an empty health-check registry; no checks are added here.
            return new HealthCheckRegistry();
        }
    }

    /**
     * Created only when euphoria.metrics.slf4j.enable is present and not "false".
     */
    @Configuration
    @ConditionalOnProperty(name = "enable", prefix = "euphoria.metrics.slf4j")
    class Slf4jReporterConfiguration extends MetricsConfigurerAdapter {

        @Override
        public void configureReporters(final MetricRegistry metricRegistry) {
            // Checks the bound flag again, so the reporter starts only if both this check and the
            // class condition pass.
            if (metricsProperties.getSlf4j().isEnable()) {
                // Rates are converted to rateUnit; with the default MINUTES, a meter's rate is
                // logged as events per minute, through the logger named by LOG.METRICS.
                final Slf4jReporter slf4jReporter = Slf4jReporter.forRegistry(metricRegistry)
                        .convertRatesTo(metricsProperties.getSlf4j().getRateUnit())
                        .outputTo(LoggerFactory.getLogger(LOG.METRICS.getName()))
                        .build();
                // Hands the reporter to the adapter, then schedules a report every period of
                // periodUnit; the defaults 1 and MINUTES give one log entry per minute.
                registerReporter(slf4jReporter).start(metricsProperties.getSlf4j().getPeriod(), metricsProperties.getSlf4j().getPeriodUnit());
                LOG.METRICS.info("Configure dropwizard metrics slf4j reporter");
            }
        }
    }

    @Configuration
    @ConditionalOnProperty(name = "enable", prefix = "euphoria.metrics.jmx")
    class JmxReporterConfiguration extends MetricsConfigurerAdapter {

        @Override
        public void configureReporters(final MetricRegistry metricRegistry) {
            if (metricsProperties.getJmx().isEnable()) {
                final JmxReporter jmxReporter = JmxReporter.forRegistry(metricRegistry)
                        .convertRatesTo(metricsProperties.getJmx().getRateUnit())
                        .build();
                // Takes no period: once started, the JMX reporter exposes metrics as MBeans that
                // are read on demand.
                registerReporter(jmxReporter).start();
                LOG.METRICS.info("Configure dropwizard metrics jmx reporter");
            }
        }
    }

    /**
     * Registered only when these classes are on the classpath and euphoria.metrics.http.enable is
     * present and not "false".
     */
    @Configuration
    @AutoConfigureAfter(MetricsRegistryConfiguration.class)
    @ConditionalOnClass({WebMvcAutoConfiguration.class, HttpServlet.class, AdminServlet.class})
    @ConditionalOnProperty(name = "enable", prefix = "euphoria.metrics.http")
    class HttpReporterConfiguration {

        /**
         * 注册servlet
         * 地址：xxxx/metrics/metrics
         * 健康检查：xxxx/metrics/healthcheck
         * threads：xxxx/metrics/threads
         */
        @Bean
        public ServletRegistrationBean metricsAdminServlet() {
            final AdminServlet adminServlet = new AdminServlet();
            final ServletRegistrationBean registrationBean = new ServletRegistrationBean(adminServlet, metricsProperties.getHttp().getUrlMappings());
            final Map<String, String> initParams = new HashMap<>();
            // allowedOrigin has no default, so this entry is null unless it is configured.
            initParams.put(MetricsServlet.ALLOWED_ORIGIN, metricsProperties.getHttp().getAllowedOrigin());
            // name() yields strings such as "MINUTES", the form the servlet parses from its init
            // parameters.
            initParams.put(MetricsServlet.RATE_UNIT, metricsProperties.getHttp().getRateUnit().name());
            initParams.put(MetricsServlet.DURATION_UNIT, metricsProperties.getHttp().getDurationUnit().name());
            registrationBean.setInitParameters(initParams);
            return registrationBean;
        }

        @Bean
        public ServletContextListener metricsContextListener() {
            // The listener supplies the registries to the servlet context, so the admin servlet
            // reports this application's metrics and health checks.
            return new MetricsServletsContextListener();
        }
    }
}
