/*
 * Member-less interceptor binding that, on a method or on a class and its subclasses, routes each
 * call through AuditInterceptor.
 */
package com.obrilio.euphoria.enhance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.interceptor.InterceptorBinding;

@InterceptorBinding
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Audit {
}
