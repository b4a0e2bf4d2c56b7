/*
 * User details extended with the date a password was last reset.
 */
package com.obrilio.euphoria.jwt.security;

import java.util.Date;

import org.springframework.security.core.userdetails.UserDetails;

public interface JWTUserDetail extends UserDetails {

    Date getLastPasswordResetDate();
}
