/*
 * Provides Keycloak client beans when the admin client and RESTEasy are on the classpath, and
 * enables binding of KeycloakProperties. A prototype-scoped KeycloakRestTemplate is created only
 * if a KeycloakClientRequestFactory bean exists, so each injection point gets its own template. An
 * admin Keycloak client is built from the server URL, realm, resource and admin credentials. This
 * happens only when euphoria.keycloak.admin.username is set and no other Keycloak bean is defined.
 */
package com.obrilio.euphoria.security.keycloak;

import org.jboss.resteasy.client.jaxrs.ResteasyClient;
import org.keycloak.adapters.springsecurity.client.KeycloakClientRequestFactory;
import org.keycloak.adapters.springsecurity.client.KeycloakRestTemplate;
import org.keycloak.admin.client.Keycloak;
import org.keycloak.admin.client.KeycloakBuilder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;

@Configuration
@ConditionalOnClass({ Keycloak.class, ResteasyClient.class })
@EnableConfigurationProperties(KeycloakProperties.class)
public class KeycloakClientConfiguration {

  private final KeycloakProperties properties;

  public KeycloakClientConfiguration(KeycloakProperties properties) {
    this.properties = properties;
  }

  @Bean
  @Scope("prototype")
  @ConditionalOnBean(KeycloakClientRequestFactory.class)
  public KeycloakRestTemplate keycloakRestTemplate(KeycloakClientRequestFactory keycloakClientRequestFactory) {
    return new KeycloakRestTemplate(keycloakClientRequestFactory);
  }

  @Bean
  @Primary
  @ConditionalOnMissingBean
  @ConditionalOnProperty(prefix = "euphoria.keycloak.admin", name = "username")
  public Keycloak keycloak(ResteasyClient resteasyClient) {
    return KeycloakBuilder.builder()
        .serverUrl(properties.getAuthServerUrl())
        .realm(properties.getRealm())
        .username(properties.getAdmin().getUsername())
        .password(properties.getAdmin().getPassword())
        .grantType(properties.getAdmin().getGrantType())
        .clientId(properties.getResource())
        .clientSecret(properties.getAdmin().getClientSecret())
        .resteasyClient(resteasyClient)
        .build();
  }

}
