/*
 * Holds the MessagePack media type string for use as an HTTP content type.
 */
package com.obrilio.euphoria.constant;

public class HttpConstant {

    public static final String APPLICATION_X_MSGPACK = "application/x-msgpack";
}
