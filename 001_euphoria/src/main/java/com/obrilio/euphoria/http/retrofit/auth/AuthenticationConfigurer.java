/*
 * Single-method hook that applies authentication settings to an OkHttp client builder, so a lambda
 * can implement it.
 */
package com.obrilio.euphoria.http.retrofit.auth;

import com.obrilio.euphoria.core.Configurer;

import okhttp3.OkHttpClient;

@FunctionalInterface
public interface AuthenticationConfigurer extends Configurer<OkHttpClient.Builder> {

  @Override
  void configure(OkHttpClient.Builder builder);

}
