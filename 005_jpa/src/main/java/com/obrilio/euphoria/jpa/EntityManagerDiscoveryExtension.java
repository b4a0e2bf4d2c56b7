/*
 * Adds two beans once bean discovery ends, one for EntityManagerFactory and one for EntityManager.
 * Both are backed by the default unit of the JPA injection services found in Weld's service
 * registry.
 */
package com.obrilio.euphoria.jpa;

import com.obrilio.euphoria.common.EuphoriaBean;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.AfterBeanDiscovery;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.Extension;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.jboss.weld.injection.spi.JpaInjectionServices;
import org.jboss.weld.manager.api.WeldManager;

public class EntityManagerDiscoveryExtension implements Extension {

    void afterBeanDiscovery(@Observes AfterBeanDiscovery abd, BeanManager beanManager) {

        WeldManager weldManager = (WeldManager)beanManager;
        JpaInjectionServices jpaInjectionServices = weldManager.getServices().get(JpaInjectionServices.class);
        // Both casts assume that the registered JpaInjectionServices is a
        // JpaInjectionServicesDelegate wrapping EuphoriaJpaInjectionServices. Any other
        // implementation fails here with a ClassCastException.
        EuphoriaJpaInjectionServices services = (EuphoriaJpaInjectionServices) ((JpaInjectionServicesDelegate) jpaInjectionServices).delegate();
        // The lambda ignores its context and asks the services for the default factory each time
        // the bean is created.
        abd.addBean(new EuphoriaBean(EntityManagerFactory.class, context -> {
            return services.findDefaultEntityManagerFactory();
        }));
        abd.addBean(new EuphoriaBean(EntityManager.class, context -> {
            return services.findDefaultEntityManager();
        }));
    }


}
