/*
 * Holds the named loggers Euphoria logs through and changes log4j 2's live configuration at run
 * time. initialize raises the root level to INFO only when log4j found no configuration of its
 * own. updateLogger rebuilds one logger's config, optionally with a file appender and a burst
 * filter. Both calls lock the class, so two updates cannot interleave. Every logger handed out is
 * a thin wrapper around the log4j logger of the same name, so a later updateLogger for that name
 * also reaches wrappers created earlier.
 */
package com.obrilio.euphoria.utils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.DefaultConfiguration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.BurstFilter;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.apache.logging.log4j.spi.ExtendedLoggerWrapper;

/**
 * Euphoria's loggers (log4j 2).
 */
public class LOG {

    /**
     * Created when the class loads, before any updateLogger call; they still follow later updates
     * because context.updateLoggers() refreshes the log4j loggers they delegate to.
     */
    public static final Logger SYSTEM = getLogger("SYSTEM");
    public static final Logger CONFIG = getLogger("CONFIG");
    public static final Logger AUDIT = getLogger("AUDIT");
    public static final Logger JPA = getLogger("JPA");
    public static final Logger RPC = getLogger("RPC");
    public static final Logger REST = getLogger("REST");
    public static final Logger ZOOKEEPER = getLogger("ZOOKEEPER");
    public static final Logger METRICS = getLogger("METRICS");

    private LOG() {
    }

    /**
     * Without a log4j 2 configuration of the application's own, log at INFO on the console.
     */
    public static synchronized void initialize() {
        // The cast to LoggerContext holds only when log4j-core is the implementation behind the
        // log4j API.
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // DefaultConfiguration is what log4j falls back to when it finds no configuration file; it
        // logs only ERROR and above to the console, so INFO is raised only in that case.
        if (context.getConfiguration() instanceof DefaultConfiguration) {
            Configurator.setRootLevel(Level.INFO);
        }
    }

    /**
     * Set the level of a logger, write it to the file at {@code location} (the console when null)
     * and add a burst filter when {@code burst}.
     */
    public static synchronized void updateLogger(String name, String level, String location, boolean burst) {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        org.apache.logging.log4j.core.config.Configuration config = context.getConfiguration();
        // An unknown level string such as "LOUD" falls back to INFO, and a null level throws.
        // Additivity is on only without a file, so file loggers stop passing events to the root
        // console.
        LoggerConfig loggerConfig = new LoggerConfig(name, Level.toLevel(level.trim(), Level.INFO), location == null);
        ((AbstractConfiguration) config).removeAppender(name + "-file");
        // The old appender named name + "-file" was removed just above, so a second call for one
        // logger replaces its file instead of adding another.
        if (location != null) {
            FileAppender appender = FileAppender.newBuilder()
                    .setName(name + "-file")
                    .withFileName(location)
                    .setLayout(PatternLayout.newBuilder().withConfiguration(config).build())
                    .setConfiguration(config)
                    .build();
            // Started before it is attached; log4j appenders do not take events until they are
            // started.
            appender.start();
            config.addAppender(appender);
            // No level or filter on the reference, so every event the logger accepts reaches the
            // file.
            loggerConfig.addAppender(appender, null, null);
        }
        if (burst) {
            // Built with the builder's defaults; events beyond that rate are dropped.
            loggerConfig.addFilter(BurstFilter.newBuilder().build());
        }
        // Removing first lets the new LoggerConfig take the place of an earlier one for the same
        // name.
        config.removeLogger(name);
        config.addLogger(name, loggerConfig);
        context.updateLoggers();
    }

    /**
     * Named after the class's full name, so updateLogger with that name configures this logger.
     */
    public static Logger getLogger(Class<?> type) {
        return getLogger(type.getName());
    }

    private static Logger getLogger(String name) {
        ExtendedLogger logger = (ExtendedLogger) LogManager.getLogger(name);
        return new Log4jLogger(logger);
    }

    /**
     * Adds nothing of its own: the Logger methods are met by those inherited from
     * ExtendedLoggerWrapper, which pass each call to the wrapped log4j logger.
     */
    private static class Log4jLogger extends ExtendedLoggerWrapper implements Logger {
        Log4jLogger(ExtendedLogger logger) {
            super(logger, logger.getName(), logger.getMessageFactory());
        }
    }
}
