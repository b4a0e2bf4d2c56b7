package com.obrilio.euphoria.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Injects a section of the YAML configuration, e.g. {@code @Inject @Configuration("euphoria.grpc") GRPCConfiguration}.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Configuration {
    /**
     * The dotted path of the section.
     */
    String value();
}
