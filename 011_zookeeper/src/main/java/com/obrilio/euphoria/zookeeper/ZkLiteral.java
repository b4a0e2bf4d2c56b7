/*
 * Builds a runtime ZkPath qualifier holding a given path, so CDI events can be selected by that
 * path value.
 */
package com.obrilio.euphoria.zookeeper;

import javax.enterprise.util.AnnotationLiteral;

@SuppressWarnings("AnnotationAsSuperinterface")
public class ZkLiteral extends AnnotationLiteral<ZkPath> implements ZkPath {

    private String path;

    public ZkLiteral(String path) {
        this.path = path;
    }

    @Override
    public String value() {
        return path;
    }
}
