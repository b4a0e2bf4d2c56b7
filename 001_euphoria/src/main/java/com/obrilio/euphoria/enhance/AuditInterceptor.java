/*
 * Wraps each @Audit call, timing it with a Guava Stopwatch. When AUDIT debug logging is enabled it
 * writes the outcome, the elapsed time and the call as Class.method(args).
 */
package com.obrilio.euphoria.enhance;

import com.google.common.base.Stopwatch;
import com.obrilio.euphoria.utils.LOG;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Priority;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

import org.jboss.weld.bean.proxy.ProxyFactory;

/**
 * Audit Interceptor
 */

@Audit
@Interceptor
@Priority(Interceptor.Priority.APPLICATION)
public class AuditInterceptor {
    @AroundInvoke
    public Object process(InvocationContext ctx) throws Exception {
        // The stopwatch starts before proceed, so the time covers the rest of the interceptor
        // chain and the target method.
        Stopwatch stopwatch = Stopwatch.createStarted();
        String status = "SUCCESS";
        try {
            return ctx.proceed();
        } catch (Exception e) {
            // The exception is rethrown unchanged after being marked FAIL; the finally block still
            // logs it.
            status = "FAIL";
            throw e;
        } finally {
            // The guard skips string building and the stopwatch stop when debug output is off.
            if (LOG.AUDIT.isDebugEnabled()) {
                LOG.AUDIT.debug(format(ctx, status, stopwatch));
            }
        }
    }

    private String format(InvocationContext ctx, String status, Stopwatch stopwatch) {
        return String.format("[AUDIT] [%7s] [%10s]: %s", status, stopwatch.stop().toString(), format(ctx));
    }

    private String format(InvocationContext ctx) {
        Object target = ctx.getTarget();
        // A Weld proxy subclasses the bean, so its superclass gives the real bean class name.
        Class<?> targetClass = ProxyFactory.isProxy(target) ? target.getClass().getSuperclass() : target.getClass();
        String className = targetClass.getCanonicalName();
        String method = ctx.getMethod().getName();
        String params = "";
        // Arguments go through String.valueOf, so null prints as "null"; a call with no parameters
        // renders as "Name.method()".
        if (ctx.getParameters() != null && ctx.getParameters().length > 0) {
            params = Stream.of(ctx.getParameters()).map(String::valueOf).collect(Collectors.joining(","));
        }
        return String.format("%s.%s(%s)", className, method, params);
    }

}
