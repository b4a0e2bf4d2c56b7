/*
 * Holds the settings bound from euphoria.metrics.*: a switch for the JVM gauges and nested groups
 * for the JMX, SLF4J and HTTP reporters. Each field carries a default that applies when its
 * property is absent, and Lombok's @Data generates the accessors that Spring's binder and the
 * metrics configuration use.
 */
package com.obrilio.euphoria.metrics;

import static java.util.concurrent.TimeUnit.MINUTES;

import java.util.concurrent.TimeUnit;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "euphoria.metrics")
public class MetricsProperties {
    /**
     * 启用jvm指标
     */
    private boolean jvmEnable = false;
    /**
     * jmx reporter 配置
     */
    private JmxReporterProperties jmx = new JmxReporterProperties();
    /**
     * slf4j reporter 配置
     */
    private Slf4jReporterProperties slf4j = new Slf4jReporterProperties();
    /**
     * http reporter 配置
     */
    private HttpReporterProperties http = new HttpReporterProperties();

    @Data
    public static class JmxReporterProperties {
        /**
         * Defaults to off; the reporter's class condition reads the raw property, and this field
         * is checked again inside it.
         */
        private boolean enable = false;
        private TimeUnit rateUnit = MINUTES;
    }

    @Data
    public static class Slf4jReporterProperties {
        private boolean enable = false;
        private TimeUnit rateUnit = MINUTES;
        /**
         * Combined with periodUnit it gives the reporting interval, so 1 and MINUTES means one
         * report per minute.
         */
        private long period = 1L;
        private TimeUnit periodUnit = MINUTES;
    }

    /**
     * Http reporter配置
     * 地址：xxxx/metrics/metrics
     * 健康检查：xxxx/metrics/healthcheck
     * threads：xxxx/metrics/threads
     */
    @Data
    public static class HttpReporterProperties {
        /**
         * Defaults to true, but the HTTP configuration's condition reads the raw property, which
         * must be present.
         */
        private boolean enable = true;
        /**
         * http mapping 地址
         */
        private String[] urlMappings = {"/metrics", "/metrics/*"};
        /**
         * http 跨域设置
         */
        private String allowedOrigin;
        /**
         * 速率
         */
        private TimeUnit rateUnit = MINUTES;
        /**
         * 持续
         */
        private TimeUnit durationUnit = MINUTES;
    }
}
