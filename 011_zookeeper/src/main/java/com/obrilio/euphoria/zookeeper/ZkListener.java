/*
 * Turns Curator cache callbacks into ZkData CDI events, each selected by a ZkLiteral path
 * qualifier. An instance is built by one of two constructors. The children-cache form stores the
 * cache and its parent path and is driven through childEvent. The node-cache form stores only the
 * node cache and is driven through nodeChanged. Child events are qualified by the parent path,
 * while node changes are qualified by the node's own path.
 */
package com.obrilio.euphoria.zookeeper;

import javax.enterprise.event.Event;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 监听zk的变化
 */

public class ZkListener implements PathChildrenCacheListener, NodeCacheListener {

    private final static Logger log = LogManager.getLogger(ZkListener.class);

    private PathChildrenCache cache;

    private String parentPath;

    private NodeCache nodeCache;

    private Event<ZkData> zkEvent;

    public ZkListener(PathChildrenCache cache, String parentPath, Event<ZkData> zkEvent) {
        this.cache = cache;
        this.parentPath = parentPath;
        this.zkEvent = zkEvent;
    }

    public ZkListener(NodeCache nodeCache, Event<ZkData> zkEvent) {
        this.nodeCache = nodeCache;
        this.zkEvent = zkEvent;
    }

    public void childEvent(CuratorFramework client, PathChildrenCacheEvent event) throws Exception {

        final ChildData data = event.getData();
        // Reconnect events carry no data, so they are the one null case let through; path then
        // stays null.
        if( data == null && event.getType() != PathChildrenCacheEvent.Type.CONNECTION_RECONNECTED ) {
            log.debug("node may be not exist");
            return;
        }

        final String path = data == null ? null : data.getPath();

        // Other event types, such as INITIALIZED or CONNECTION_LOST, fall through with no action.
        switch ( event.getType() ) {
            case CHILD_ADDED:
                log.info("Node added: {}", path);

                fireChildMessage(path,PathChildrenCacheEvent.Type.CHILD_ADDED, event);
                break;
            case CHILD_UPDATED:
                log.info("Node changed: {}", path);
                fireChildMessage(path,PathChildrenCacheEvent.Type.CHILD_UPDATED, event);
                break;
            case CHILD_REMOVED:
                log.info("Node removed: {}", path);
                fireChildMessage(path,PathChildrenCacheEvent.Type.CHILD_REMOVED, event);
                break;
            case CONNECTION_RECONNECTED:
                // Reloads the children from the server after a reconnect; no event is fired here.
                cache.rebuild();
                break;
        }
    }

    public void fireChildMessage(String path, PathChildrenCacheEvent.Type type, PathChildrenCacheEvent event) {

        ZkData zkData;
        // Only updates carry the node bytes; adds and removes send path and type alone.
        if( type.equals(PathChildrenCacheEvent.Type.CHILD_UPDATED) ) {
            byte[] nodeData =  event.getData().getData();
            zkData = new ZkData(path, type, nodeData);
        } else {
            zkData = new ZkData(path, type);
        }

        // With parentPath "/services", only observers qualified with "/services" receive this
        // child event.
        zkEvent.select(new ZkLiteral(parentPath)).fire(zkData);
    }

    public void nodeChanged() throws Exception {
        final ChildData currentData = nodeCache.getCurrentData();
        // Null when the node is missing, so a deletion fires no event.
        if( currentData == null ) {
            log.debug("node may be deleted");
            return;
        }

        final byte[] nodeData = currentData.getData();
        final String path = currentData.getPath();

        final ZkData zkData = new ZkData(path, nodeData);
        // Qualified by the node's own path, unlike child events, which use the parent path.
        zkEvent.select(new ZkLiteral(path)).fire(zkData);
    }


}
