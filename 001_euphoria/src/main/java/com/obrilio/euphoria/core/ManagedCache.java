/*
 * Marks fields with one required string value, and runtime retention lets that mark be read by
 * reflection while the program runs.
 */
package com.obrilio.euphoria.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 缓存注解
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ManagedCache {
    String value();
}
