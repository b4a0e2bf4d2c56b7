/*
 * Registers MessagePack support only when the MessagePack Jackson factory is on the classpath. It
 * builds one Jackson mapper that reads and writes MessagePack binary instead of JSON. That mapper
 * is passed through the shared ObjectMapperConfigurer, and the same qualified instance then backs
 * both the converter bean and the provider bean. Spring MVC also learns an "msgpack" format key
 * for content negotiation.
 */
package com.obrilio.euphoria.rest.msgpack;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.obrilio.euphoria.jackson.ObjectMapperConfigurer;

import org.msgpack.jackson.dataformat.MessagePackFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.config.annotation.ContentNegotiationConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
@ConditionalOnClass(MessagePackFactory.class)
public class MessagePackAutoConfiguration extends WebMvcConfigurerAdapter {

    @Bean
    @Qualifier("msgpackObjectMapper")
    public ObjectMapper msgpackObjectMapper(ObjectMapperConfigurer configurer) {
        ObjectMapper objectMapper   = new ObjectMapper(new MessagePackFactory());
        objectMapper.setAnnotationIntrospector(new JacksonAnnotationIntrospector());
        // The configurer runs last, so its settings apply on top of the MessagePack factory and
        // the introspector.
        configurer.configure(objectMapper);
        return objectMapper;
    }

    @Bean
    public MessagePackConverter messagePackConverter(@Qualifier("msgpackObjectMapper") ObjectMapper objectMapper) {
        return new MessagePackConverter(objectMapper);
    }

    @Bean
    public MessagePackProvider messagePackProvider(@Qualifier("msgpackObjectMapper") ObjectMapper objectMapper) {
        return new MessagePackProvider(objectMapper);
    }

    @Override
    public void configureContentNegotiation(ContentNegotiationConfigurer configurer) {
        // Requests that name the "msgpack" format negotiate to application/x-msgpack.
        configurer.mediaType("msgpack", MediaType.valueOf("application/x-msgpack"));
    }
}
