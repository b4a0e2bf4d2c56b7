/*
 * Configures loggers from the "euphoria.logging" configuration when the Initializing event fires,
 * and produces a Logger for each injection point, keyed by the class of the bean that receives it.
 * Each entry of the logger map goes through updateLoggerConfig, which splits its comma-separated
 * value into level, output location and burst flag.
 */
package com.obrilio.euphoria.support;

import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.common.status.Initializing;
import com.obrilio.euphoria.config.Configuration;
import com.obrilio.euphoria.utils.LOG;
import com.obrilio.euphoria.utils.Logger;

import java.util.Map;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.inject.Inject;

@ApplicationScoped
public class LoggerFactory {
    @Inject
    @Configuration("euphoria.logging")
    private LoggerConfiguration configuration;

    public void init(@Observes @Initializing Euphoria euphoria) {
        // With no bound configuration the current logger settings are left untouched.
        if (configuration == null) {
            return;
        }

        Map<String, String> loggers = configuration.getLogger();
        loggers.forEach(this::updateLoggerConfig);
    }

    /**
     * Value format is level[,location[,burst]]: "DEBUG, app.log, true" gives level "DEBUG",
     * location getDir() + "app.log" and burst true, while "INFO,console" or just "INFO" leaves
     * location null; "console" matches in any case, and the level is passed untrimmed.
     */
    public void updateLoggerConfig(String name, String value) {
        String[] segments = value.split(",");
        String level = segments[0];
        String location = segments.length > 1 ? segments[1].trim() : null;
        location = location == null ? null : (location.equalsIgnoreCase("console") ? null : configuration.getDir() + location);
        boolean burst = segments.length > 2 ? Boolean.valueOf(segments[2].trim()) : false;
        LOG.updateLogger(name, level, location, burst);
        LOG.CONFIG.debug("Updated logger config: {} {}", name, value);
    }

    @Produces
    public Logger getLogger(InjectionPoint ip) {
        Class<?> beanClass = ip.getBean().getBeanClass();
        return LOG.getLogger(beanClass);
    }
}
