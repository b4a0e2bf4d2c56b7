/*
 * Carries a message and its cause up the EuphoriaException hierarchy, passing both unchanged to
 * the parent constructor.
 */
package com.obrilio.euphoria.curator;

import com.obrilio.euphoria.exception.EuphoriaException;

public class ZooKeeperAccessException extends EuphoriaException {

    public ZooKeeperAccessException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
