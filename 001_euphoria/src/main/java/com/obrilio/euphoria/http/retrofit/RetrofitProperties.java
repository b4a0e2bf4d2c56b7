/*
 * Binds the properties under euphoria.retrofit into a map of named clients. Each client has a
 * required base URL and optional basic or digest authentication settings, each bound as its own
 * nested property group.
 */
package com.obrilio.euphoria.http.retrofit;

import com.obrilio.euphoria.http.retrofit.auth.BasicAuthenticationConfigurer;
import com.obrilio.euphoria.http.retrofit.auth.DigestAuthenticationConfigurer;

import java.util.Map;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;

@Data
@ConfigurationProperties(prefix = "euphoria.retrofit")
public class RetrofitProperties {

  /**
   * The map key comes from the property path; for example, clients.foo.base-url binds under key
   * foo.
   */
  private Map<String, RetrofitClient> clients;

  @Data
  public static class RetrofitClient {

    @NotNull
    private String baseUrl;

    @NestedConfigurationProperty
    private BasicAuthenticationConfigurer basic;

    @NestedConfigurationProperty
    private DigestAuthenticationConfigurer digest;
  }

}
