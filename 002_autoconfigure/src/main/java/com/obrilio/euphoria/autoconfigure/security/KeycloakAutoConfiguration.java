package com.obrilio.euphoria.autoconfigure.security;

import com.obrilio.euphoria.security.keycloak.KeycloakAdapterConfiguration;
import com.obrilio.euphoria.security.keycloak.KeycloakClientConfiguration;
import com.obrilio.euphoria.security.keycloak.KeycloakProperties;
import com.obrilio.euphoria.security.keycloak.KeycloakSecurityConfiguration;

import org.keycloak.admin.client.Keycloak;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Keycloak配置
 *
 */
@Configuration
@ConditionalOnClass(Keycloak.class)
@AutoConfigureAfter(SecurityExtAutoConfiguration.class)
@Import({KeycloakAdapterConfiguration.class, KeycloakClientConfiguration.class, KeycloakSecurityConfiguration.class})
@EnableConfigurationProperties(KeycloakProperties.class)
public class KeycloakAutoConfiguration {


}
