/*
 * A CDI portable extension that, during bean discovery, turns each injection point annotated with
 * Configuration into a bean whose value comes from YamlConfigurationFactory, using the
 * annotation's value as the segment and the point's declared type. The beans are collected, then
 * registered in AfterBeanDiscovery. That event fires after all ProcessInjectionPoint events, so
 * the set is complete when it is drained.
 */
package com.obrilio.euphoria.config;

import com.google.common.collect.Sets;
import com.obrilio.euphoria.common.EuphoriaInjectionPointBean;

import java.lang.reflect.Type;
import java.util.Set;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.enterprise.inject.spi.ProcessInjectionPoint;

import org.apache.deltaspike.core.api.provider.BeanProvider;

public class ConfigurationExtension implements Extension {

    /**
     * Holds the beans built per injection point until AfterBeanDiscovery registers them.
     */
    private Set<EuphoriaInjectionPointBean<?>> configBeans = Sets.newHashSet();

    <T, X> void processInjectionPoint(@Observes final ProcessInjectionPoint<T, X> event, final BeanManager beanManager) {

        final InjectionPoint injectionPoint = event.getInjectionPoint();

        if (injectionPoint.getAnnotated().isAnnotationPresent(Configuration.class)) {

            final Configuration configuration = injectionPoint.getAnnotated().getAnnotation(Configuration.class);
            final Type baseType = injectionPoint.getAnnotated().getBaseType();

            // The lambda does not run here; it is handed to the bean, and each time it runs it
            // fetches YamlConfigurationFactory through BeanProvider.
            EuphoriaInjectionPointBean<Object> bean = EuphoriaInjectionPointBean.<Object>newBean(beanManager, injectionPoint, (ctx) -> {

                YamlConfigurationFactory factory = BeanProvider.getContextualReference(YamlConfigurationFactory.class);

                return factory.getConfiguration(configuration.value(), baseType);
            });

            configBeans.add(bean);
        }
    }

    void processAfterBeanDiscovery(@Observes AfterBeanDiscovery afterBeanDiscovery) {

        configBeans.forEach(afterBeanDiscovery::addBean);
        // Cleared once registered, so the same beans cannot be added a second time.
        configBeans.clear();
    }
}
