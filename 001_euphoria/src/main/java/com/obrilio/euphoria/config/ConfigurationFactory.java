/*
 * Contract for building an object of a given type from a dotted configuration segment.
 */
package com.obrilio.euphoria.config;

import java.lang.reflect.Type;

public interface ConfigurationFactory {

    String CONFIG_FILE_PATH = "euphoria.config.path";
    String CONFIG_FILE_NAME = "application";

    <T> T getConfiguration(String segment, Type type);
}
