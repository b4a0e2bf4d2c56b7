/*
 * Sets the calling thread's transaction timeout before the call proceeds and resets it afterwards,
 * including when the call throws.
 */
package com.obrilio.euphoria.jta;

import javax.annotation.Priority;
import javax.annotation.Resource;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;
import javax.transaction.TransactionManager;

/**
 * @descr 事务超时处理拦截器，优先级190
 */
@TransactionTimeout
@Interceptor
@Priority(190)
public class TransactionTimeoutInterceptor {

    @Resource(lookup = "java:comp/TransactionManager")
    private TransactionManager manager;

    @AroundInvoke
    public Object process(InvocationContext ctx) throws Exception {
        // Only an annotation on the method itself is read. A binding present only on the class
        // lets the call proceed with the timeout unchanged.
        TransactionTimeout transactionTimeout = ctx.getMethod().getAnnotation(TransactionTimeout.class);
        if (transactionTimeout != null) {
            manager.setTransactionTimeout(transactionTimeout.value());
            try {
                return ctx.proceed();
            } finally {
                // zero restores the default timeout for the next transactions of this thread
                manager.setTransactionTimeout(0);
            }
        }
        return ctx.proceed();
    }

}
