/*
 * Auto-configures JWT security when the servlet API and Spring Security's web configurer are on
 * the classpath, with one bound JWTProperties instance shared by all its beans. It supplies a
 * token utility, an in-memory user lookup built from configured users, a BCrypt password encoder,
 * an authentication controller and the web security configuration built from the user service,
 * token utility and properties. Every bean but the token utility steps aside when the application
 * defines its own bean of that type.
 */
package com.obrilio.euphoria.jwt;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.obrilio.euphoria.jwt.security.JWTUserDetailService;
import com.obrilio.euphoria.jwt.security.SimpleJWTUserDetail;
import com.obrilio.euphoria.jwt.security.controller.AuthenticationRestController;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServlet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.StringUtils;

@Configuration
@ConditionalOnClass({HttpServlet.class, WebSecurityConfigurerAdapter.class})
@EnableConfigurationProperties(JWTProperties.class)
public class JWTAutoConfiguration {

    private static final Logger log = LogManager.getLogger(JWTAutoConfiguration.class);

    private final JWTProperties properties;

    public JWTAutoConfiguration(JWTProperties properties) {
        this.properties = properties;
    }

    @Bean
    public JWTTokenUtil jwtTokenUtil() {
        // An empty or missing secret is replaced by a random UUID written back into the shared
        // properties, so every consumer signs with the same value, but tokens issued before a
        // restart no longer verify.
        if (StringUtils.isEmpty(properties.getSecret())) {
            String secret = UUID.randomUUID().toString();
            log.warn("No secret provided for euphoria.jwt.secret, use a random instead");
            properties.setSecret(secret);
        }
        return new JWTTokenUtil(properties);
    }

    @Bean
    @ConditionalOnMissingBean(JWTUserDetailService.class)
    public JWTUserDetailService jwtUserDetailService(PasswordEncoder passwordEncoder) {
        Map<String, SimpleJWTUserDetail> userDetails = Maps.newHashMap();
        List<JWTProperties.User> users;
        // Copying the list keeps the default-user addition below from altering the bound
        // properties.
        if (properties.getUsers() != null)
            users = Lists.newArrayList(properties.getUsers());
        else
            users = Lists.newArrayList();

        // With no users configured, one default-constructed user is registered so the lookup is
        // never empty.
        if (users.isEmpty())
            users.add(new JWTProperties.User());

        // Keyed by username, so a duplicate name keeps only the last entry; each user's reset date
        // is the time this bean is built.
        for (JWTProperties.User user : users)
            userDetails.put(user.getUsername(), new SimpleJWTUserDetail(user, passwordEncoder, new Date()));

        // Names absent from the map throw UsernameNotFoundException rather than returning null.
        return username -> {
            SimpleJWTUserDetail userDetail = userDetails.get(username);
            if (userDetail != null)
                return userDetail;
            else
                throw new UsernameNotFoundException(username);
        };
    }

    @Bean
    @ConditionalOnMissingBean(PasswordEncoder.class)
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    @ConditionalOnMissingBean(AuthenticationRestController.class)
    public AuthenticationRestController authenticationRestController() {
        return new AuthenticationRestController();
    }

    @Bean
    @ConditionalOnMissingBean(WebSecurityConfigurerAdapter.class)
    public WebSecurityConfiguration webSecurityConfiguration(JWTUserDetailService userDetailService) {
        // Through the configuration proxy this call yields the singleton token utility bean, not a
        // second instance.
        return new WebSecurityConfiguration(userDetailService, jwtTokenUtil(), properties);
    }
}
