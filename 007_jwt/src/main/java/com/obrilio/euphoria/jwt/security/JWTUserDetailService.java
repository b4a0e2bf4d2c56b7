/*
 * User lookup contract narrowed so loading by username returns a JWTUserDetail, throwing
 * UsernameNotFoundException when none exists.
 */
package com.obrilio.euphoria.jwt.security;

import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

public interface JWTUserDetailService extends UserDetailsService {

    @Override
    JWTUserDetail loadUserByUsername(String username) throws UsernameNotFoundException;
}
