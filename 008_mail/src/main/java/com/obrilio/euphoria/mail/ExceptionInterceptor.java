/*
 * Wraps each bound call and, when it throws an Exception whose class matches one listed in the
 * annotation's value, builds an HTML report with MsgFactory and mails it through SendMail. Before
 * it sends, it finds the first stack frame that is not from a framework and uses that caller plus
 * the method name as a throttle key in a static map shared by all instances. That key allows at
 * most one mail per minute. The original exception is always rethrown after this check.
 */
package com.obrilio.euphoria.mail;

import com.google.common.collect.Sets;
import com.obrilio.euphoria.utils.WeldUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;

@AlertIf(group = {""})
@Interceptor
@Priority(Interceptor.Priority.APPLICATION)
public class ExceptionInterceptor {
    // Shared by every interceptor instance. Keys are "callerMethod --- interceptedMethod" and
    // values are the last send time in milliseconds. It is created lazily by getMap.
    private static Map<String,Long> map;

    private final SendMail sendMail;

    @Inject
    public ExceptionInterceptor(final SendMail sendMail){
        this.sendMail = sendMail;
    }

    // Synchronized so that concurrent first calls create only one map.
    private static synchronized Map<String,Long> getMap(){
        if(map == null){
            map = new ConcurrentHashMap<>();
        }
        return map;
    }

    @AroundInvoke
    public Object process(final InvocationContext ctx) throws Exception {
        try {
            return ctx.proceed();
        } catch (Exception e) {
            Class<? extends Exception> eClass = e.getClass();
            AlertIf alertIf = WeldUtil.getAnnotation(ctx, AlertIf.class);
            String[] group = alertIf.group();
            Class<? extends Throwable>[] classes = alertIf.value();
            String title = alertIf.title();
            // The first matching class triggers the mail and break prevents duplicates. For
            // example, value {RuntimeException} matches an IllegalStateException but not an
            // IOException.
            for (Class<? extends Throwable> aClass : classes) {
                if (aClass.isAssignableFrom(eClass)) {
                    sendMail(ctx, e, group,title);
                    break;
                }
            }
            // Rethrown so that callers still see the failure whether or not a mail went out.
            throw e;
        }
    }

    private void sendMail(final InvocationContext ctx,final Exception e,final String[] group,String title){
        Method method = ctx.getMethod();
        String methodName = method.getName();
        String signature = method.toString();
        // Method.toString gives text such as "public java.lang.String com.x.Foo.bar(int)". The
        // part between the last space and "(" is "com.x.Foo.bar", so className holds the qualified
        // class plus the method name.
        int parametersStart = signature.indexOf("(");
        String declaration = signature.substring(0,parametersStart);
        int nameStart = declaration.lastIndexOf(" ");
        String className = declaration.substring(nameStart + 1);
        String returnType = method.getReturnType().getName();
        Parameter[] parameters = method.getParameters();
        List<String> parameterNameList = null;
        List<String> parameterTypeList = null;
        if (parameters != null && parameters.length != 0) {
            parameterNameList = Arrays.stream(parameters).map(it -> it.getName()).collect(Collectors.toList());
            parameterTypeList = Arrays.stream(method.getParameters()).map(it -> {
                // Class.toString gives "class java.lang.String", which is cut to "String". A
                // primitive such as "int" has no dot and is kept as is.
                String type = it.getType().toString();
                int index = type.lastIndexOf(".");
                if (index != -1) {
                    type = type.substring(index + 1);
                }
                return type;
            }).collect(Collectors.toList());
        }
        Object[] parametersValue = ctx.getParameters();
        MsgFactory msgFactory = new MsgFactory();
        String msg = msgFactory.getMsg(e, methodName, returnType , className, parameterNameList, parametersValue, parameterTypeList);
        // MsgFactory sets getException only inside getMsg, so the fallback title must be read
        // after getMsg has run.
        if(title.isEmpty()){
            title = msgFactory.getException();
        }
        //找到堆栈中第一个非框架类的调用者,同一调用者与方法在一分钟内只发送一次邮件
        int length = Thread.currentThread().getStackTrace().length;
        HashSet<String> frameworkPrefixes = Sets.newHashSet("java.lang.Thread","com.obrilio.euphoria.mail.ExceptionInterceptor", "sun.reflect", "jdk.internal.reflect", "java.lang.reflect","org.jboss","com.google","com.apache");
        // Walks the stack from its top and stops at the first frame that matches none of the
        // prefixes and is not a Weld proxy. If no such frame exists, no mail is sent.
        for (int i = 0; i < length; i++) {
            String clsName = Thread.currentThread().getStackTrace()[i].getClassName();
            boolean caller = true;
            for (String prefix : frameworkPrefixes) {
                if(clsName.startsWith(prefix)||clsName.contains("$Proxy$_$$_Weld")){
                    caller = false;
                }
            }
            if (caller){
                String lastMethod = Thread.currentThread().getStackTrace()[i].getMethodName();
                String key = lastMethod + " --- " + methodName;
                Long lastTime = getMap().get(key);
                long currentTime = System.currentTimeMillis();
                // For example, a mail sent at 1000 ms blocks the same key until 61000 ms. At 61000
                // the difference is exactly 60000, so a new mail may go out.
                if(lastTime != null && currentTime - lastTime < 60000){
                   return;
                }else if(lastTime == null ? getMap().putIfAbsent(key,currentTime) == null : getMap().replace(key,lastTime,currentTime)){
                    sendMail.send(title,msg,group);
                }
                return;
            }
        }
    }



}
