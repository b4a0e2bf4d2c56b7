/*
 * Starts and stops a set of CuratorCacheListenerContainer objects together as one Spring
 * Lifecycle. The containers come from setContainers, so it must be called before start for any of
 * them to run. On start, each container receives the shared executor and CuratorOperations before
 * its own start is called. Stop calls stop only on containers that report they are running. The
 * running flag changes even when the set is null or empty.
 */
package com.obrilio.euphoria.curator.cache;

import com.obrilio.euphoria.curator.CuratorOperations;

import java.util.Set;

import org.springframework.context.Lifecycle;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.CollectionUtils;

/**
 * CuratorCacheListenerContainer管理，统一启动和停止
 */
public class CuratorCacheListenerManager implements Lifecycle {

    /**
     * Not final because setContainers assigns it; it may stay null, and start and stop treat null
     * like an empty set.
     */
    private Set<CuratorCacheListenerContainer> containers;

    private final CuratorOperations operations;

    private final ThreadPoolTaskExecutor executor;

    /**
     * Volatile so that isRunning sees the latest value written by start, stop or setRunning on
     * another thread.
     */
    private volatile boolean running = false;

    /**
     * 构造函数
     */
    public CuratorCacheListenerManager(CuratorOperations operations, ThreadPoolTaskExecutor executor) {
        this.operations = operations;
        this.executor = executor;
    }

    @Override
    public void start() {
        if (!CollectionUtils.isEmpty(containers)) {
            for (CuratorCacheListenerContainer container : containers) {
                // The executor and operations are injected just before start, so each container
                // has them when it begins.
                container.setExecutor(executor);
                container.setOperations(operations);
                container.start();
            }
        }
        running = true;
    }

    @Override
    public void stop() {
        if (!CollectionUtils.isEmpty(containers)) {
            for (CuratorCacheListenerContainer container : containers) {
                if (container.isRunning()) {
                    container.stop();
                }
            }
        }
        running = false;
    }

    @Override
    public boolean isRunning() {
        return this.running;
    }

    public void setContainers(final Set<CuratorCacheListenerContainer> containers) {
        this.containers = containers;
    }

    public void setRunning(final boolean running) {
        this.running = running;
    }
}
