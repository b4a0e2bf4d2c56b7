package com.obrilio.euphoria.zookeeper;

import com.obrilio.euphoria.utils.LOG;

import javax.enterprise.event.Event;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;

/**
 * 监听入口
 */
public class ZookeeperListener implements PathChildrenCacheListener, NodeCacheListener {

    private PathChildrenCache cache;
    private String            path;
    private NodeCache         nodeCache;
    private Event<ZkData>     zkEvent;

    public ZookeeperListener(PathChildrenCache cache, String path, Event<ZkData> zkEvent) {
        this.cache = cache;
        this.path = path;
        this.zkEvent = zkEvent;
    }

    public ZookeeperListener(NodeCache nodeCache, Event<ZkData> zkEvent) {
        this.nodeCache = nodeCache;
        this.zkEvent = zkEvent;
    }

    @Override
    public void childEvent(CuratorFramework client, PathChildrenCacheEvent event) throws Exception {
        ChildData data = event.getData();

        // Events without child data are only logged. A reconnect is the exception: it carries no
        // data but still leads to a cache rebuild.
        if (data == null && event.getType() != PathChildrenCacheEvent.Type.CONNECTION_RECONNECTED) {
            LOG.ZOOKEEPER.debug("Node may be not exist");
        } else {
            String path = data == null ? null : data.getPath();
            switch (event.getType()) {
                case CHILD_ADDED:
                    LOG.ZOOKEEPER.debug("Node added: {}", path);
                    fireChildMessage(path, PathChildrenCacheEvent.Type.CHILD_ADDED, event);
                    break;
                case CHILD_UPDATED:
                    LOG.ZOOKEEPER.debug("Node changed: {}", path);
                    fireChildMessage(path, PathChildrenCacheEvent.Type.CHILD_UPDATED, event);
                    break;
                case CHILD_REMOVED:
                    LOG.ZOOKEEPER.debug("Node removed: {}", path);
                    fireChildMessage(path, PathChildrenCacheEvent.Type.CHILD_REMOVED, event);
                    break;
                case CONNECTION_RECONNECTED:
                    // rebuild re-reads the children from the server without notifying listeners,
                    // so no ZkData is fired for a reconnect.
                    cache.rebuild();
                    break;
                // Other types, such as INITIALIZED or connection loss, are ignored.
                default:
                    break;
            }
        }
    }

    public void fireChildMessage(String path, PathChildrenCacheEvent.Type type, PathChildrenCacheEvent event) {

        ZkData zkData;
        // Only updates carry the node bytes; added and removed events send just the path and type.
        if (type.equals(PathChildrenCacheEvent.Type.CHILD_UPDATED)) {
            byte[] nodeData = event.getData().getData();
            zkData = new ZkData(path, type, nodeData);
        } else {
            zkData = new ZkData(path, type);
        }
        // The qualifier uses this.path, the wildcard registration path, not the child path, so
        // observers annotated with that same ZkPath value receive every child event.
        this.zkEvent.select(new ZkLiteral(this.path))
                .fire(zkData);
    }


    @Override
    public void nodeChanged() throws Exception {
        ChildData currentData = nodeCache.getCurrentData();

        // Null current data means the node is absent, and no event is fired.
        if (currentData == null) {
            LOG.ZOOKEEPER.debug("Node may be deleted");
        } else {
            byte[] nodeData = currentData.getData();
            String path = currentData.getPath();
            ZkData zkData = new ZkData(path, nodeData);
            // The qualifier is the node's own path, which matches a ZkPath that names that node
            // directly.
            this.zkEvent.select(new ZkLiteral(path)).fire(zkData);
        }
    }

}
