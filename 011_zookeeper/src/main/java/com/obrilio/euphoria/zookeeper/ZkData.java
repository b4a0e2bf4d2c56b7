package com.obrilio.euphoria.zookeeper;

import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;

/**
 * What observers of a {@link ZkPath} receive: the node's path, the kind of change of a child, and the data.
 */
public class ZkData {
    private final String path;
    private final PathChildrenCacheEvent.Type type;
    private final byte[] data;

    public ZkData(String path, PathChildrenCacheEvent.Type type, byte[] data) {
        this.path = path;
        this.type = type;
        this.data = data;
    }

    public ZkData(String path, PathChildrenCacheEvent.Type type) {
        this(path, type, null);
    }

    public ZkData(String path, byte[] data) {
        this(path, null, data);
    }

    public String getPath() {
        return path;
    }

    public PathChildrenCacheEvent.Type getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
