/*
 * Implements EntityManager by calling the abstract delegate() afresh inside every method and
 * passing arguments and results through unchanged, so a subclass supplies only delegate(). Nothing
 * is cached between calls, so a subclass may hand back a different EntityManager each time, and
 * each call acts on whichever one it gets at that moment. Queries, transactions, graphs and other
 * objects that come back are the delegate's own and are not wrapped, so later calls on them go
 * straight to the delegate. A subclass can override single methods to change behaviour while all
 * the others keep forwarding.
 */
package com.obrilio.euphoria.jpa;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityGraph;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.Query;
import javax.persistence.StoredProcedureQuery;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.metamodel.Metamodel;

/**
 * An EntityManager whose every call goes to {@link #delegate()}.
 */
public abstract class ForwardEntityManager implements EntityManager {

    /**
     * Called once per forwarded call; if it returns null, every method here fails with a
     * NullPointerException.
     */
    protected abstract EntityManager delegate();

    @Override
    public void persist(Object entity) {
        // The entity becomes managed by the instance delegate() returns now; if a later call
        // returns another instance, that one does not know the entity.
        delegate().persist(entity);
    }

    @Override
    public <T> T merge(T entity) {
        // Returns the managed copy produced by the delegate, not the object passed in.
        return delegate().merge(entity);
    }

    @Override
    public void remove(Object entity) {
        delegate().remove(entity);
    }

    @Override
    public <T> T find(Class<T> entityClass, Object primaryKey) {
        // Returns null when the delegate finds no entity with that key.
        return delegate().find(entityClass, primaryKey);
    }

    @Override
    public <T> T find(Class<T> entityClass, Object primaryKey, Map<String, Object> properties) {
        return delegate().find(entityClass, primaryKey, properties);
    }

    @Override
    public <T> T find(Class<T> entityClass, Object primaryKey, LockModeType lockMode) {
        return delegate().find(entityClass, primaryKey, lockMode);
    }

    @Override
    public <T> T find(Class<T> entityClass, Object primaryKey, LockModeType lockMode, Map<String, Object> properties) {
        // Lock mode and hints go through untouched in all four find overloads, so their meaning is
        // decided by the delegate.
        return delegate().find(entityClass, primaryKey, lockMode, properties);
    }

    @Override
    public <T> T getReference(Class<T> entityClass, Object primaryKey) {
        // The reference comes from the delegate and is tied to it, not to this wrapper.
        return delegate().getReference(entityClass, primaryKey);
    }

    @Override
    public void flush() {
        // Writes only the changes held by the current delegate.
        delegate().flush();
    }

    @Override
    public void setFlushMode(FlushModeType flushMode) {
        delegate().setFlushMode(flushMode);
    }

    @Override
    public FlushModeType getFlushMode() {
        return delegate().getFlushMode();
    }

    @Override
    public void lock(Object entity, LockModeType lockMode) {
        // Both lock overloads forward the mode as given; the delegate decides whether it can be
        // honoured.
        delegate().lock(entity, lockMode);
    }

    @Override
    public void lock(Object entity, LockModeType lockMode, Map<String, Object> properties) {
        delegate().lock(entity, lockMode, properties);
    }

    @Override
    public void refresh(Object entity) {
        // Reloads state through the delegate; the entity must be managed by that same delegate.
        delegate().refresh(entity);
    }

    @Override
    public void refresh(Object entity, Map<String, Object> properties) {
        delegate().refresh(entity, properties);
    }

    @Override
    public void refresh(Object entity, LockModeType lockMode) {
        delegate().refresh(entity, lockMode);
    }

    @Override
    public void refresh(Object entity, LockModeType lockMode, Map<String, Object> properties) {
        delegate().refresh(entity, lockMode, properties);
    }

    @Override
    public void clear() {
        // Detaches every entity of the current delegate, not of any other instance delegate()
        // might return later.
        delegate().clear();
    }

    @Override
    public void detach(Object entity) {
        delegate().detach(entity);
    }

    @Override
    public boolean contains(Object entity) {
        return delegate().contains(entity);
    }

    @Override
    public LockModeType getLockMode(Object entity) {
        return delegate().getLockMode(entity);
    }

    @Override
    public void setProperty(String propertyName, Object value) {
        // The setting lands on the current delegate; if delegate() later returns a different
        // instance, that instance does not carry it.
        delegate().setProperty(propertyName, value);
    }

    @Override
    public Map<String, Object> getProperties() {
        return delegate().getProperties();
    }

    @Override
    public Query createQuery(String qlString) {
        // The Query is built by the delegate and returned unwrapped, so executing it does not pass
        // through this class.
        return delegate().createQuery(qlString);
    }

    @Override
    public <T> TypedQuery<T> createQuery(CriteriaQuery<T> criteriaQuery) {
        return delegate().createQuery(criteriaQuery);
    }

    @Override
    public Query createQuery(CriteriaUpdate updateQuery) {
        return delegate().createQuery(updateQuery);
    }

    @Override
    public Query createQuery(CriteriaDelete deleteQuery) {
        return delegate().createQuery(deleteQuery);
    }

    @Override
    public <T> TypedQuery<T> createQuery(String qlString, Class<T> entityClass) {
        return delegate().createQuery(qlString, entityClass);
    }

    @Override
    public Query createNamedQuery(String name) {
        return delegate().createNamedQuery(name);
    }

    @Override
    public <T> TypedQuery<T> createNamedQuery(String name, Class<T> entityClass) {
        return delegate().createNamedQuery(name, entityClass);
    }

    @Override
    public Query createNativeQuery(String sqlString) {
        // The three native query overloads differ only in how results are mapped; each forwards
        // its arguments as given.
        return delegate().createNativeQuery(sqlString);
    }

    @Override
    public Query createNativeQuery(String sqlString, Class resultClass) {
        return delegate().createNativeQuery(sqlString, resultClass);
    }

    @Override
    public Query createNativeQuery(String sqlString, String resultSetMapping) {
        return delegate().createNativeQuery(sqlString, resultSetMapping);
    }

    @Override
    public StoredProcedureQuery createNamedStoredProcedureQuery(String name) {
        return delegate().createNamedStoredProcedureQuery(name);
    }

    @Override
    public StoredProcedureQuery createStoredProcedureQuery(String procedureName) {
        return delegate().createStoredProcedureQuery(procedureName);
    }

    @Override
    public StoredProcedureQuery createStoredProcedureQuery(String procedureName, Class... resultClasses) {
        // The varargs arrive as an array and are forwarded as that same array.
        return delegate().createStoredProcedureQuery(procedureName, resultClasses);
    }

    @Override
    public StoredProcedureQuery createStoredProcedureQuery(String procedureName, String... resultSetMappings) {
        return delegate().createStoredProcedureQuery(procedureName, resultSetMappings);
    }

    @Override
    public void joinTransaction() {
        // Joins the delegate to the active transaction; isJoinedToTransaction then reports the
        // delegate's state.
        delegate().joinTransaction();
    }

    @Override
    public boolean isJoinedToTransaction() {
        return delegate().isJoinedToTransaction();
    }

    @Override
    public <T> T unwrap(Class<T> type) {
        // Answered by the delegate, so asking for this wrapper's own type is resolved against the
        // delegate and not this object.
        return delegate().unwrap(type);
    }

    @Override
    public Object getDelegate() {
        // Returns the delegate's own underlying object, not the result of delegate().
        return delegate().getDelegate();
    }

    @Override
    public void close() {
        // Closes the current delegate; whether a later delegate() call gives an open manager
        // depends on the subclass.
        delegate().close();
    }

    @Override
    public boolean isOpen() {
        return delegate().isOpen();
    }

    @Override
    public EntityTransaction getTransaction() {
        // The transaction object belongs to the delegate, so begin and commit on it act on the
        // delegate directly.
        return delegate().getTransaction();
    }

    @Override
    public EntityManagerFactory getEntityManagerFactory() {
        // Returns the delegate's factory, not any forwarding factory that may have created this
        // manager.
        return delegate().getEntityManagerFactory();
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
    public <T> EntityGraph<T> createEntityGraph(Class<T> rootType) {
        return delegate().createEntityGraph(rootType);
    }

    @Override
    public EntityGraph<?> createEntityGraph(String graphName) {
        return delegate().createEntityGraph(graphName);
    }

    @Override
    public EntityGraph<?> getEntityGraph(String graphName) {
        return delegate().getEntityGraph(graphName);
    }

    @Override
    public <T> List<EntityGraph<? super T>> getEntityGraphs(Class<T> rootType) {
        // All entity graph lookups and creations are served from the delegate's metamodel.
        return delegate().getEntityGraphs(rootType);
    }
}
