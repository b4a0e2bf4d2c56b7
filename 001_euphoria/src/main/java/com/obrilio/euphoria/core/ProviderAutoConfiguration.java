/*
 * Registers a BeanFactoryProvider bean through a static factory method, which Spring can call
 * without instantiating this class.
 */
package com.obrilio.euphoria.core;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProviderAutoConfiguration {
    @Bean
    public static BeanFactoryProvider getApplicationContextProvider() {
        return new BeanFactoryProvider();
    }
}
