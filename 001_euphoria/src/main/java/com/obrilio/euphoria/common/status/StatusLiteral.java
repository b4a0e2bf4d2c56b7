/*
 * Keeps one shared annotation instance for each lifecycle-status qualifier and maps a Status enum
 * value to the matching instance, so a status known only at runtime can be used as a qualifier.
 */
package com.obrilio.euphoria.common.status;

import com.google.common.base.Preconditions;
import com.obrilio.euphoria.common.Status;
import com.obrilio.euphoria.utils.Errors;

import javax.enterprise.util.AnnotationLiteral;

public class StatusLiteral {

    /**
     * Each literal is an anonymous subclass because AnnotationLiteral is abstract and takes its
     * annotation type from the generic argument.
     */
    public static final AnnotationLiteral<Uninitialized> UNINITIALIZED = new AnnotationLiteral<Uninitialized>() {
    };
    public static final AnnotationLiteral<Initializing> INITIALIZING = new AnnotationLiteral<Initializing>() {
    };
    public static final AnnotationLiteral<Initialized> INITIALIZED = new AnnotationLiteral<Initialized>() {
    };
    public static final AnnotationLiteral<Starting> STARTING = new AnnotationLiteral<Starting>() {
    };
    public static final AnnotationLiteral<Started> STARTED = new AnnotationLiteral<Started>() {
    };
    public static final AnnotationLiteral<Stopping> STOPPING = new AnnotationLiteral<Stopping>() {
    };
    public static final AnnotationLiteral<Stopped> STOPPED = new AnnotationLiteral<Stopped>() {
    };
    public static final AnnotationLiteral<Disposing> DISPOSING = new AnnotationLiteral<Disposing>() {
    };
    public static final AnnotationLiteral<Disposed> DISPOSED = new AnnotationLiteral<Disposed>() {
    };

    private StatusLiteral() {
    }

    public static AnnotationLiteral<?> literal(Status status) {
        // A null status fails here with a NullPointerException before the switch runs.
        Preconditions.checkNotNull(status);

        switch (status) {
            case UNINITIALIZED:
                return UNINITIALIZED;
            case INITIALIZING:
                return INITIALIZING;
            case INITIALIZED:
                return INITIALIZED;
            case STARTING:
                return STARTING;
            case STARTED:
                return STARTED;
            case STOPPING:
                return STOPPING;
            case STOPPED:
                return STOPPED;
            case DISPOSING:
                return DISPOSING;
            case DISPOSED:
                return DISPOSED;
            default:
                // Reached only for a Status constant not listed above; the exception built by
                // Errors.system is thrown.
                throw Errors.system("Unknown status %s", status);
        }
    }
}
