/*
 * Each method formats its message with String.format and returns a EuphoriaException, new or
 * reused. system, service and resource build the same kind of exception; they differ only in the
 * name the caller picks.
 */
package com.obrilio.euphoria.utils;

import com.obrilio.euphoria.exception.EuphoriaException;

/**
 * Builds the exceptions that Euphoria throws: the caller throws what these methods return.
 */
public class Errors {

    private Errors() {
    }

    public static EuphoriaException system(String format, Object... args) {
        return new EuphoriaException(String.format(format, args));
    }

    public static EuphoriaException service(String format, Object... args) {
        return new EuphoriaException(String.format(format, args));
    }

    public static EuphoriaException service(Throwable cause, String format, Object... args) {
        return new EuphoriaException(String.format(format, args), cause);
    }

    public static EuphoriaException resource(String format, Object... args) {
        return new EuphoriaException(String.format(format, args));
    }

    public static EuphoriaException resource(Throwable cause, String format, Object... args) {
        return new EuphoriaException(String.format(format, args), cause);
    }

    public static EuphoriaException rethrow(Throwable cause) {
        // A cause that already is a EuphoriaException is returned as it is, so it is never wrapped
        // twice; anything else is wrapped with no message of its own.
        return cause instanceof EuphoriaException ? (EuphoriaException) cause : new EuphoriaException(cause);
    }

    public static EuphoriaException rethrow(Throwable cause, String format, Object... args) {
        // Unlike the one-argument form, this always wraps, even a EuphoriaException, so the
        // formatted message is kept.
        return new EuphoriaException(String.format(format, args), cause);
    }
}
