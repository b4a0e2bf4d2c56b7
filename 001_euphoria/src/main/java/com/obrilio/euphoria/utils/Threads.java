/*
 * Makes daemon thread factories whose threads are named prefix-0, prefix-1 and so on.
 */
package com.obrilio.euphoria.utils;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ThreadFactory;

public class Threads {

    private Threads() {
    }

    public static ThreadFactory newThreadFactory(String name) {
        return new ThreadFactoryBuilder().setNameFormat(name + "-%d").setDaemon(true).build();
    }
}
