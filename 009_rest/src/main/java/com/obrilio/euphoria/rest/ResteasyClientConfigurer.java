/*
 * Callback contract that adjusts a ResteasyClientBuilder; as a functional interface, a lambda can
 * implement it.
 */
package com.obrilio.euphoria.rest;

import com.obrilio.euphoria.core.Configurer;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;

@FunctionalInterface
public interface ResteasyClientConfigurer extends Configurer<ResteasyClientBuilder> {
    @Override
    void configure(ResteasyClientBuilder builder);
}
