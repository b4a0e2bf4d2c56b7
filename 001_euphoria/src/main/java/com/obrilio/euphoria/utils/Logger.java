/*
 * Log4j logger interface in the project's own package, adding no methods.
 */
package com.obrilio.euphoria.utils;

public interface Logger extends org.apache.logging.log4j.Logger {

}
