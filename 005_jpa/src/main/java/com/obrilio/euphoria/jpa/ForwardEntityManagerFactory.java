/*
 * Implements EntityManagerFactory by calling the abstract delegate() inside every method and
 * passing arguments and results through unchanged. Nothing is cached, so each call acts on
 * whatever factory delegate() returns at that moment. Entity managers and other objects created
 * here are the delegate's own and are not wrapped in forwarding types.
 */
package com.obrilio.euphoria.jpa;

import java.util.Map;

import javax.persistence.Cache;
import javax.persistence.EntityGraph;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceUnitUtil;
import javax.persistence.Query;
import javax.persistence.SynchronizationType;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.metamodel.Metamodel;

/**
 * An EntityManagerFactory whose every call goes to {@link #delegate()}.
 */
public abstract class ForwardEntityManagerFactory implements EntityManagerFactory {

    /**
     * Called on every method; a null result makes each call fail with a NullPointerException.
     */
    protected abstract EntityManagerFactory delegate();

    @Override
    public EntityManager createEntityManager() {
        // The new manager comes straight from the delegate and is not wrapped, so its calls do not
        // pass through this class.
        return delegate().createEntityManager();
    }

    @Override
    public EntityManager createEntityManager(Map properties) {
        return delegate().createEntityManager(properties);
    }

    @Override
    public EntityManager createEntityManager(SynchronizationType synchronizationType) {
        return delegate().createEntityManager(synchronizationType);
    }

    @Override
    public EntityManager createEntityManager(SynchronizationType synchronizationType, Map properties) {
        return delegate().createEntityManager(synchronizationType, properties);
    }

    @Override
    public CriteriaBuilder getCriteriaBuilder() {
        return delegate().getCriteriaBuilder();
    }

    @Override
    public Metamodel getMetamodel() {
        return delegate().getMetamodel();
    }

    @Override
    public boolean isOpen() {
        return delegate().isOpen();
    }

    @Override
    public void close() {
        // Closes the delegate; isOpen then reports the delegate's state.
        delegate().close();
    }

    @Override
    public Map<String, Object> getProperties() {
        return delegate().getProperties();
    }

    @Override
    public Cache getCache() {
        return delegate().getCache();
    }

    @Override
    public PersistenceUnitUtil getPersistenceUnitUtil() {
        return delegate().getPersistenceUnitUtil();
    }

    @Override
    public void addNamedQuery(String name, Query query) {
        delegate().addNamedQuery(name, query);
    }

    @Override
    public <T> T unwrap(Class<T> type) {
        // Resolved by the delegate, so this wrapper's own type is not matched here.
        return delegate().unwrap(type);
    }

    @Override
    public <T> void addNamedEntityGraph(String graphName, EntityGraph<T> entityGraph) {
        delegate().addNamedEntityGraph(graphName, entityGraph);
    }
}
