/*
 * A runtime instance of the ServerStatus annotation holding a chosen Status, usable wherever an
 * annotation object is required.
 */
package com.obrilio.euphoria;

import com.obrilio.euphoria.common.Status;

import javax.enterprise.util.AnnotationLiteral;

public class ServerStatusLiteral extends AnnotationLiteral<ServerStatus> implements ServerStatus {

    private Status status;

    public ServerStatusLiteral(Status status) {
        this.status = status;
    }

    @Override
    public Status value() {
        return status;
    }
}
