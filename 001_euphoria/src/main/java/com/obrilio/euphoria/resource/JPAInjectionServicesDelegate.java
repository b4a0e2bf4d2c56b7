/*
 * Implements Weld's JPA injection service by forwarding to an implementation that is looked up by
 * class name through WeldUtil on first use. Each registration call loads it first, with
 * double-checked locking on a volatile field, and throws a service error if the class is absent.
 * The two resolve methods throw a system error unconditionally.
 */
package com.obrilio.euphoria.resource;

import com.obrilio.euphoria.utils.WeldUtil;

import javax.enterprise.inject.spi.InjectionPoint;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.jboss.weld.injection.spi.JpaInjectionServices;
import org.jboss.weld.injection.spi.ResourceReferenceFactory;

public class JPAInjectionServicesDelegate implements JpaInjectionServices {

    private static final String JPA_INJECTION_SERVICES_CLASS_NAME = "com.obrilio.euphoria.jpa.EuphoriaJpaInjectionServices";
    /**
     * Volatile so that a delegate assigned inside the synchronized block is visible to threads
     * doing the unlocked first check.
     */
    private volatile JpaInjectionServices delegate;

    public EntityManager resolvePersistenceContext(InjectionPoint ij) {
        throw com.obrilio.euphoria.utils.Error.system("This system indicates you are using a incompatible version of weld.");
    }

    public EntityManagerFactory resolvePersistenceUnit(InjectionPoint ij) {
        throw com.obrilio.euphoria.utils.Error.system("This system indicates you are using a incompatible version of weld.");
    }

    @Override
    public void cleanup() {
        if (delegate != null) {
            delegate.cleanup();
        }
    }

    @Override
    public ResourceReferenceFactory<EntityManager> registerPersistenceContextInjectionPoint(InjectionPoint ij) {
        checkDelegate();
        // checkDelegate leaves delegate null when the class cannot be found.
        if (delegate != null) {
            return delegate.registerPersistenceContextInjectionPoint(ij);
        } else {
            throw com.obrilio.euphoria.utils.Error.service("Euphoria JPA module is not found.");
        }
    }

    @Override
    public ResourceReferenceFactory<EntityManagerFactory> registerPersistenceUnitInjectionPoint(InjectionPoint ij) {
        checkDelegate();
        if (delegate != null) {
            return delegate.registerPersistenceUnitInjectionPoint(ij);
        } else {
            throw com.obrilio.euphoria.utils.Error.service("Euphoria JPA module is not found.");
        }
    }

    private void checkDelegate() {
        // The outer check skips locking once loaded, and the inner check stops two threads that
        // both saw null from loading twice. A missing class is retried on every later call.
        if (delegate == null) {
            synchronized (this) {
                if (delegate == null) {
                    try {
                        // The implementation class must be visible to this class's loader.
                        ClassLoader cl = JPAInjectionServicesDelegate.class.getClassLoader();
                        delegate = (JpaInjectionServices) WeldUtil.getBean(cl, JPA_INJECTION_SERVICES_CLASS_NAME);
                    } catch (ClassNotFoundException e) {
                        // JPA module not on the classpath; delegate stays null
                    }
                }
            }
        }
    }
}
