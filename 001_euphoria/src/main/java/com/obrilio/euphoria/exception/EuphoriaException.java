/*
 * Unchecked exception for Euphoria's errors, built from a message, a cause, or both.
 */
package com.obrilio.euphoria.exception;

public class EuphoriaException extends RuntimeException {

    public EuphoriaException(String message) {
        super(message);
    }

    public EuphoriaException(Throwable cause) {
        super(cause);
    }

    public EuphoriaException(String message, Throwable cause) {
        super(message, cause);
    }
}
