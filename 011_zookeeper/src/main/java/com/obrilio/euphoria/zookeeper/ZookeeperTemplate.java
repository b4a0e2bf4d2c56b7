package com.obrilio.euphoria.zookeeper;

/**
 * Node access through Curator. Implementations turn client failures into service errors.
 */
public interface ZookeeperTemplate extends AutoCloseable {
    /**
     * 获取节点数据
     */
    byte[] getData(String path);

    /**
     * 获取节点数据
     */
    String getDataAsString(String path);

    /**
     * 将字符串内容保存至节点
     *
     * @param path 节点路径
     * @param data 数据
     */
    void setData(String path, String data);

    /**
     * 将字节内容保存至节点
     *
     * @param path 节点路径
     * @param data 数据
     */
    void setData(String path, byte[] data);

    /**
     * 创建节点, 先根据父路径创建所有父目录
     */
    void createNode(String path);

    /**
     * 删除节点
     */
    void deleteNode(String path);

    /**
     * 判断节点是否存在
     */
    boolean isNodeExists(String path);

    /**
     * 判断节点是否存在，如果不存在创建路径
     */
    void ensureNodeExists(String path);

    void addEventListener(String path);

    @Override
    void close();
}
