/*
 * Registers a JAX-RS application whose resources are served below the /api path.
 */
package com.obrilio.euphoria.example;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

@ApplicationPath("/api")
public class HelloApplication extends Application {
}
