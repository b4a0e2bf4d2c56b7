/*
 * Adds Jackson beans after Spring Boot's own Jackson auto-configuration has run. It provides a
 * configurer built from the bound JacksonProperties and a primary ObjectMapper that the configurer
 * sets up. It also provides a builder customizer that gives builder-made mappers the
 * AnnotationSensitivePropertyNamingStrategy. The configurer and mapper are skipped when the
 * context already holds a bean of their type.
 */
package com.obrilio.euphoria.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.autoconfigure.jackson.JacksonProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * 必须在org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration之后加载
 */
@SuppressWarnings("SpringFacetCodeInspection")
@Configuration
@ConditionalOnClass(ObjectMapper.class)
@AutoConfigureAfter(org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration.class)
@EnableConfigurationProperties(JacksonProperties.class)
public class JacksonAutoConfiguration {

    /**
     * JacksonProperties holds the values bound from the spring.jackson.* settings.
     */
    @Autowired
    public JacksonAutoConfiguration(JacksonProperties properties) {
        this.properties = properties;
    }

    private final JacksonProperties properties;

    @Bean
    @ConditionalOnMissingBean(ObjectMapperConfigurer.class)
    public ObjectMapperConfigurer objectMapperConfigurer() {
        return new ObjectMapperConfigurer(properties);
    }

    @Bean
    @Primary
    @ConditionalOnMissingBean(ObjectMapper.class)
    public ObjectMapper objectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        // Jackson's standard introspector makes the mapper honour @Json* annotations on model
        // classes.
        objectMapper.setAnnotationIntrospector(new JacksonAnnotationIntrospector());
        // In a proxied @Configuration class, this call returns the container's configurer bean
        // rather than building a new one per call.
        objectMapperConfigurer().configure(objectMapper);
        return objectMapper;
    }


    /**
     * 为ObjectMapper构建器设置AnnotationSensitivePropertyNamingStrategy属性命名策略
     */
    @Configuration
    @ConditionalOnClass({Jackson2ObjectMapperBuilder.class, Jackson2ObjectMapperBuilderCustomizer.class})
    static class JacksonObjectMapperBuilderCustomizer{
        // This mapper is made directly rather than through Jackson2ObjectMapperBuilder. So this
        // customizer shapes only builder-made mappers, not the primary mapper above.
        @Bean
        public Jackson2ObjectMapperBuilderCustomizer euphoriaJacksonCustomizer() {
            return builder -> builder.propertyNamingStrategy(new AnnotationSensitivePropertyNamingStrategy());
        }
    }
}
