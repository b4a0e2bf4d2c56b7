/*
 * Reads persistence units on first demand and builds one EntityManagerFactory per unit. It then
 * serves factories and entity managers to @PersistenceUnit and @PersistenceContext injection
 * points and to the default beans. Every lookup passes through findPersistenceInfo, which loads
 * the volatile unit map under double-checked locking and then picks a unit by name. For JTA units
 * it returns a ScopedEntityManager, which binds the real entity manager to the current transaction
 * or thread. Other units get a plain entity manager from the factory. cleanup closes whichever
 * factories are still open.
 */
package com.obrilio.euphoria.jpa;

import com.google.common.base.Strings;
import com.obrilio.euphoria.Euphoria;
import com.obrilio.euphoria.EuphoriaService;
import com.obrilio.euphoria.utils.Errors;
import com.obrilio.euphoria.utils.LOG;
import com.obrilio.euphoria.utils.Reflection;

import java.util.HashMap;
import java.util.Properties;

import javax.enterprise.inject.spi.InjectionPoint;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceProperty;
import javax.persistence.PersistenceUnit;
import javax.persistence.SynchronizationType;
import javax.persistence.spi.PersistenceProvider;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionSynchronizationRegistry;

import org.apache.commons.lang3.tuple.Pair;
import org.jboss.weld.injection.spi.JpaInjectionServices;
import org.jboss.weld.injection.spi.ResourceReferenceFactory;
import org.jboss.weld.injection.spi.helpers.SimpleResourceReference;

public class EuphoriaJpaInjectionServices implements JpaInjectionServices, EuphoriaService {

    /**
     * A unit whose properties set this to "true", in any letter case, is skipped and gets no
     * factory.
     */
    private static final String PERSISTENCE_UNIT_IGNORE_PROPERTY = "euphoria.jpa.ignore";
    /**
     * Provider class used when a unit's persistence.xml names no provider.
     */
    private static final String DEFAULT_PERSISTENCE_PROVIDER_NAME = "org.hibernate.jpa.HibernatePersistenceProvider";

    /**
     * Stays null until the first lookup. It is assigned only once fully built, so the unlocked
     * null check in findPersistenceInfo never sees a partly filled map.
     */
    private volatile HashMap<String, Pair<EntityManagerFactory, PersistenceUnitInfo>> persistenceUnitMap;

    private PersistenceUnitXmlParser parser = new PersistenceUnitXmlParser();


    public void load() {

        // Built in a local variable and published in one assignment at the end, for the reason
        // given on the field.
        HashMap<String, Pair<EntityManagerFactory, PersistenceUnitInfo>> persistenceUnitMap = new HashMap<>();

        EuphoriaPersistenceUnitInfo[] persistenceUnitInfos = parser.readPersistenceUnitInfos();
        for (EuphoriaPersistenceUnitInfo info : persistenceUnitInfos) {

            String ignore = info.getProperties().getProperty(PERSISTENCE_UNIT_IGNORE_PROPERTY);
            // nullToEmpty makes a missing property count as not ignored.
            if (Strings.nullToEmpty(ignore).equalsIgnoreCase("true")) {
                continue;
            }

            String providerClassName = info.getPersistenceProviderClassName() == null ?
                    DEFAULT_PERSISTENCE_PROVIDER_NAME : info.getPersistenceProviderClassName();

            try {
                // Only ClassNotFoundException is caught and wrapped as a resource error. Any other
                // failure from the provider propagates unchanged and aborts the whole load.
                PersistenceProvider provider = Reflection.newInstance(providerClassName);
                // The unit name is the key, so a later unit with the same name replaces an earlier
                // one.
                persistenceUnitMap.put(info.getPersistenceUnitName(),
                        Pair.of(provider.createContainerEntityManagerFactory(info, null), info));

                LOG.JPA.info("Creating entity manager factory for {}.", info);
            } catch (ClassNotFoundException e) {
                throw Errors.resource(e, "Cannot create entity manager factory for %s", info);
            }

        }
        this.persistenceUnitMap = persistenceUnitMap;
    }

    /**
     * Does nothing: units are loaded lazily on the first lookup instead.
     */
    @Override
    public void startup(Euphoria euphoria) {

    }

    @Override
    public EntityManager resolvePersistenceContext(InjectionPoint injectionPoint) {
        return null;
    }

    @Override
    public EntityManagerFactory resolvePersistenceUnit(InjectionPoint injectionPoint) {
        return null;
    }

    @Override
    public ResourceReferenceFactory<EntityManager> registerPersistenceContextInjectionPoint(InjectionPoint injectionPoint) {

        // The annotation is read once here. The unit lookup waits until Weld invokes the returned
        // factory, and each invocation builds a new entity manager through findEntityManager.
        PersistenceContext context = injectionPoint.getAnnotated().getAnnotation(PersistenceContext.class);
        return () -> new SimpleResourceReference<>(findEntityManager(context));

    }

    @Override
    public ResourceReferenceFactory<EntityManagerFactory> registerPersistenceUnitInjectionPoint(InjectionPoint injectionPoint) {

        PersistenceUnit unit = injectionPoint.getAnnotated().getAnnotation(PersistenceUnit.class);
        // A non-empty name() takes precedence over unitName(), as in findEntityManager.
        String name = unit.name().isEmpty() ? unit.unitName() : unit.name();
        return () -> new SimpleResourceReference<>(findEntityManagerFactory(name));
    }

    @Override
    public void cleanup() {
        if (persistenceUnitMap != null) {
            // Only the factory half of each pair is closed, and only if it is still open.
            persistenceUnitMap.values().stream().map(Pair::getLeft).filter(EntityManagerFactory::isOpen)
                    .forEach(EntityManagerFactory::close);
        }
    }

    /**
     * Selection rules, for example: with units {a, b}, a null name throws "2 resource units" and
     * "b" returns b. With the single unit {a}, any name, even "x", returns a.
     */
    private Pair<EntityManagerFactory, PersistenceUnitInfo> findPersistenceInfo(String name) {

        // Double-checked locking: the second check inside the monitor keeps two threads from both
        // running load.
        if (persistenceUnitMap == null) {
            synchronized (this) {
                if (persistenceUnitMap == null) {
                    load();
                }
            }
        }

        if (persistenceUnitMap.isEmpty()) {
            // Reached when no persistence.xml was found or every unit was ignored.
            throw Errors.resource("No resource unit found.");
        }

        if (Strings.isNullOrEmpty(name) && persistenceUnitMap.size() > 1) {
            throw Errors.resource("Unit name cannot be empty since there are %s resource units.", persistenceUnitMap.size());
        }

        // A single unit is used regardless of the requested name.
        if (persistenceUnitMap.size() == 1) {
            return persistenceUnitMap.values().iterator().next();
        }

        if (persistenceUnitMap.containsKey(name)) {
            return persistenceUnitMap.get(name);
        }

        throw Errors.resource("No resource unit named %s found.", name);
    }

    EntityManagerFactory findEntityManagerFactory(final String name) {
        // Returns a forwarding wrapper. Its field initializer resolves the unit when the wrapper
        // is constructed, so a bad name fails at this call rather than at first use.
        return new ForwardEntityManagerFactory() {

            private EntityManagerFactory entityManagerFactory = findPersistenceInfo(name).getLeft();

            @Override
            protected EntityManagerFactory delegate() {
                return entityManagerFactory;
            }
        };
    }

    EntityManager findEntityManager(PersistenceContext context) {

        // Copies the annotation's properties into a Properties map so they can be handed to the
        // entity manager.
        String name = context.name().isEmpty() ? context.unitName() : context.name();
        Properties properties = new Properties();
        for (PersistenceProperty property : context.properties()) {
            properties.put(property.name(), property.value());
        }

        return findEntityManager(name, properties, context.synchronization());
    }

    EntityManager findEntityManager(String name, Properties properties, SynchronizationType synchronizationType) {

        Pair<EntityManagerFactory, PersistenceUnitInfo> pair = findPersistenceInfo(name);

        // For JTA units, the transaction manager and registry are looked up in JNDI on every call.
        // A NamingException becomes a service error.
        if (pair.getRight().getTransactionType() == PersistenceUnitTransactionType.JTA) {
            try {
                InitialContext ctx = new InitialContext();
                TransactionManager transactionManager = (TransactionManager)ctx.lookup("java:comp/TransactionManager");
                TransactionSynchronizationRegistry transactionSynchronizationRegistry =
                        (TransactionSynchronizationRegistry)ctx.lookup("java:comp/TransactionSynchronizationRegistry");
                return new ScopedEntityManager(transactionManager, transactionSynchronizationRegistry,
                        pair.getRight().getPersistenceUnitName(), pair.getLeft(), synchronizationType, properties);
            } catch (NamingException e) {
                throw Errors.service(e, "Get JTA bean from JNDI failed");
            }
        }

        // For non-JTA units, each call creates a new entity manager that the caller owns.
        return pair.getLeft().createEntityManager(properties);
    }

    /**
     * A null name succeeds only when exactly one unit is loaded.
     */
    EntityManagerFactory findDefaultEntityManagerFactory() {
        return findEntityManagerFactory(null);
    }

    EntityManager findDefaultEntityManager() {
        // The default entity manager uses no extra properties and synchronized mode.
        return findEntityManager(null, null, SynchronizationType.SYNCHRONIZED);
    }
}
