/*
 * Marks methods or classes whose thrown exceptions are mailed as alerts. Because every member is
 * non-binding, these values are read at run time and never change which interceptor applies.
 */
package com.obrilio.euphoria.mail;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.Nonbinding;
import javax.interceptor.InterceptorBinding;

@InterceptorBinding
@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface AlertIf {

    @Nonbinding
    Class<? extends Throwable>[] value() default{Throwable.class};
    @Nonbinding
    String title() default "";
    @Nonbinding
    String[] group();

}
