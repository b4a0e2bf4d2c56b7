package com.obrilio.euphoria.grpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * Injects a stub of the gRPC client configured under {@code euphoria.grpc.clients}.
 */
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface GRPCClient {
    /**
     * The name of the client.
     */
    String value();
}
