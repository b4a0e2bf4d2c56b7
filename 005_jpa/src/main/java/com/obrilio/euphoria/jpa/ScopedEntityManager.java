/*
 * Entity manager wrapper that finds its real entity manager in delegate(). Inside a JTA
 * transaction it keeps one per unit in the transaction synchronization registry and closes it when
 * the transaction completes. Outside a transaction it keeps one per unit in a per-thread map.
 * close does nothing, because those holders own the real entity manager's lifetime.
 */
package com.obrilio.euphoria.jpa;

import com.obrilio.euphoria.utils.Errors;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.SynchronizationType;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;
import javax.transaction.TransactionSynchronizationRegistry;

public class ScopedEntityManager extends ForwardEntityManager {

    /**
     * Static and keyed by unit name, so all instances on one thread share one entity manager per
     * unit.
     */
    static final ThreadLocal<Map<String, EntityManager>> entityManagerThreadLocal = ThreadLocal.withInitial(HashMap::new);

    private String persistenceUnit;

    private TransactionManager transactionManager;

    private TransactionSynchronizationRegistry transactionSynchronizationRegistry;

    private EntityManagerFactory entityManagerFactory;

    private SynchronizationType synchronizationType;

    /**
     * Raw map passed unchanged to createEntityManager. It may be null when the default entity
     * manager was requested.
     */
    private Map properties;

    public ScopedEntityManager(TransactionManager transactionManager,
                               TransactionSynchronizationRegistry transactionSynchronizationRegistry,
                               String persistenceUnit,
                               EntityManagerFactory entityManagerFactory,
                               SynchronizationType synchronizationType,
                               Map properties) {
        this.transactionManager = transactionManager;
        this.persistenceUnit = persistenceUnit;
        this.transactionSynchronizationRegistry = transactionSynchronizationRegistry;
        this.entityManagerFactory = entityManagerFactory;
        this.synchronizationType = synchronizationType;
        this.properties = properties;
    }

    @Override
    protected EntityManager delegate() {

        try {
            // Inside a transaction the entity manager is bound to it and closed on completion.
            if (transactionManager.getTransaction() != null) {
                // Registry resources are scoped to the current transaction. Every instance for the
                // same unit therefore shares one entity manager within that transaction.
                EntityManager em = (EntityManager)transactionSynchronizationRegistry.getResource(persistenceUnit);
                if (em == null) {
                    em = entityManagerFactory.createEntityManager(synchronizationType, properties);
                    transactionSynchronizationRegistry.putResource(persistenceUnit, em);
                    // Effectively final copy so the anonymous Synchronization can capture it.
                    EntityManager finalEm = em;
                    transactionSynchronizationRegistry.registerInterposedSynchronization(new Synchronization() {
                        @Override
                        public void beforeCompletion() {

                        }

                        @Override
                        public void afterCompletion(int status) {
                            // Runs after commit or rollback alike, closing the entity manager
                            // bound to that transaction.
                            finalEm.close();
                        }
                    });
                }

                return em;
            }

            // Outside a transaction one entity manager per unit is kept for the current thread.
            return entityManagerThreadLocal.get().computeIfAbsent(persistenceUnit, unit ->
                    entityManagerFactory.createEntityManager(synchronizationType, properties));
        } catch (SystemException e) {
            // SystemException from getTransaction is rethrown through Errors.
            throw Errors.rethrow(e);
        }
    }

    /**
     * Deliberately empty, so callers cannot close a delegate that the transaction or thread cache
     * still holds.
     */
    @Override
    public void close() {

    }
}
