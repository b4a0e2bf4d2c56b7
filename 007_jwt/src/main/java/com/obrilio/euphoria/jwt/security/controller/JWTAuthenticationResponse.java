/*
 * Serialisable holder for one token string; the constructor is bound by property name "token", and
 * the no-argument constructor leaves it null.
 */
package com.obrilio.euphoria.jwt.security.controller;

import java.beans.ConstructorProperties;
import java.io.Serializable;

public class JWTAuthenticationResponse implements Serializable {

    private String token;

    public String getToken() {
        return this.token;
    }

    @ConstructorProperties({"token"})
    public JWTAuthenticationResponse(final String token) {
        this.token = token;
    }

    public JWTAuthenticationResponse() {
    }
}
