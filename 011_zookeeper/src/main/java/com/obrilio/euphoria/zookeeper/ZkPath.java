package com.obrilio.euphoria.zookeeper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

/**
 * 节点监听
 */
@Target({ElementType.METHOD, ElementType.TYPE, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Qualifier
public @interface ZkPath {
    /**
     * 节点监听路径, 例如: /root/demo/*,  代表监听demo节点下的所有孩子节点,
     */
    String value();
}
