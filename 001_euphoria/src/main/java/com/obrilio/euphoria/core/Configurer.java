/*
 * A single callback that applies settings to a target object.
 */
package com.obrilio.euphoria.core;

public interface Configurer<T> {

    void configure(T target);
}
