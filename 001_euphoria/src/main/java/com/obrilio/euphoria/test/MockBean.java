/*
 * Qualifier placed on a field or parameter so that MockBeanExtension supplies a Mockito mock for
 * that injection point.
 */
package com.obrilio.euphoria.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Target({ ElementType.PARAMETER, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface MockBean {

}
