/*
 * Installs the Keycloak servlet adapter into an embedded Undertow server, but only for a servlet
 * web application with both Undertow and the Keycloak extension on the classpath. The constructor
 * passes the bound properties statically to KeycloakSpringBootConfigResolver. A server factory
 * customizer then registers an inner deployment customizer. That customizer sets the login config,
 * points the adapter at the resolver, adds security constraints mapped from the properties and
 * registers the extension.
 */
package com.obrilio.euphoria.security.keycloak;

import io.undertow.Undertow;
import io.undertow.servlet.api.DeploymentInfo;
import io.undertow.servlet.api.LoginConfig;
import io.undertow.servlet.api.SecurityConstraint;
import io.undertow.servlet.api.WebResourceCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.keycloak.adapters.undertow.KeycloakServletExtension;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.embedded.undertow.UndertowDeploymentInfoCustomizer;
import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.CollectionUtils;

@Configuration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@ConditionalOnClass({ Undertow.class, KeycloakServletExtension.class })
public class KeycloakAdapterConfiguration {

  private final KeycloakProperties properties;

  public KeycloakAdapterConfiguration(KeycloakProperties properties) {
    this.properties = properties;

    // The resolver is named only by class in an init parameter below, so its settings are handed
    // over statically here rather than injected.
    KeycloakSpringBootConfigResolver.setAdapterConfig(properties);
  }

  @Bean
  public WebServerFactoryCustomizer keycloakCustomizer() {
    return server -> {
      // Other server factory types are left unchanged, so the adapter is wired only into Undertow.
      if (server instanceof UndertowServletWebServerFactory) {
        ((UndertowServletWebServerFactory) server)
            .addDeploymentInfoCustomizers(new SecurityConstraintUndertowCustomizer());
      }
    };
  }

  private class SecurityConstraintUndertowCustomizer implements UndertowDeploymentInfoCustomizer {

    @Override
    public void customize(DeploymentInfo deploymentInfo) {
      LoginConfig loginConfig = new LoginConfig(properties.getRealm());
      // Putting KEYCLOAK first means it comes before any other auth method in this login config.
      loginConfig.addFirstAuthMethod("KEYCLOAK");

      deploymentInfo.setLoginConfig(loginConfig);
      deploymentInfo.addInitParameter("keycloak.config.resolver",
          KeycloakSpringBootConfigResolver.class.getName());
      deploymentInfo.addSecurityConstraints(getSecurityConstraints());
      deploymentInfo.addServletExtension(new KeycloakServletExtension());

    }

    private List<SecurityConstraint> getSecurityConstraints() {
      // With no constraints configured, an empty list is returned and no security constraint is
      // added.
      if (CollectionUtils.isEmpty(properties.getConstraints())) {
        return Collections.emptyList();
      }

      List<SecurityConstraint> uscs = new ArrayList<>();
      for (KeycloakProperties.SecurityConstraint sc : properties.getConstraints()) {
        uscs.add(mapTo(sc));
      }

      return uscs;
    }

    /**
     * Each configured constraint becomes one Undertow constraint holding a single resource
     * collection of its methods, omitted methods and URL patterns, and it allows that entry's
     * roles.
     */
    private SecurityConstraint mapTo(KeycloakProperties.SecurityConstraint sc) {
      WebResourceCollection wrc = new WebResourceCollection();
      wrc.addHttpMethods(sc.getMethods());
      wrc.addHttpMethodOmissions(sc.getOmittedMethods());
      wrc.addUrlPatterns(sc.getPatterns());

      SecurityConstraint usc = new SecurityConstraint();
      usc.addRolesAllowed(sc.getAuthRoles());
      usc.addWebResourceCollection(wrc);

      return usc;
    }

  }

}
