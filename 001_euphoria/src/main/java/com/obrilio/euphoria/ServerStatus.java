/*
 * Runtime-retained CDI qualifier for parameters that selects an injection by the Status value it
 * carries.
 */
package com.obrilio.euphoria;

import com.obrilio.euphoria.common.Status;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ServerStatus {
  Status value();
}
