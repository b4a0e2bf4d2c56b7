/*
 * Builds service instances, or returns the Retrofit instance, for a named client.
 */
package com.obrilio.euphoria.http.retrofit;

import retrofit2.Retrofit;

public interface RetrofitServiceFactory {

  <T> T createServiceInstance(Class<T> serviceType, String name);

  Retrofit getRetrofit(String name);

}
