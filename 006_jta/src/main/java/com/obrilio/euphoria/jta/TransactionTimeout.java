/*
 * Interceptor binding that gives a transaction timeout in seconds for methods or types. The value
 * is nonbinding, so one interceptor serves every timeout value.
 */
package com.obrilio.euphoria.jta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.util.Nonbinding;
import javax.interceptor.InterceptorBinding;

/**
 * @descr 事务超时时间标记，默认30秒
 */
@InterceptorBinding
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface TransactionTimeout {

    @Nonbinding
    int value() default 30;
}
