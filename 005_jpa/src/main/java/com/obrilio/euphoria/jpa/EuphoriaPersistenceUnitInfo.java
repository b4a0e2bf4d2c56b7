/*
 * Holds the settings of one persistence unit in the form a JPA provider asks for through
 * PersistenceUnitInfo. Scalar values are filled through the setters. Mapping file names, managed
 * class names and properties have no setters; callers add to the live list or Properties object
 * that the getter returns. Unset values start at resource-local transactions, an unspecified
 * shared cache mode and AUTO validation. No jar file URLs are ever reported, class loading goes
 * through the calling thread's context class loader, and transformers the provider registers are
 * not kept.
 */
package com.obrilio.euphoria.jpa;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.persistence.SharedCacheMode;
import javax.persistence.ValidationMode;
import javax.persistence.spi.ClassTransformer;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.sql.DataSource;

/**
 * A persistence unit read from META-INF/persistence.xml.
 */
public class EuphoriaPersistenceUnitInfo implements PersistenceUnitInfo {
    private String persistenceUnitName;
    private String persistenceProviderClassName;
    /**
     * Stays RESOURCE_LOCAL unless setTransactionType is called, so a unit that never states a type
     * is treated as resource-local.
     */
    private PersistenceUnitTransactionType transactionType = PersistenceUnitTransactionType.RESOURCE_LOCAL;
    private DataSource jtaDataSource;
    private DataSource nonJtaDataSource;
    /**
     * Final and created empty, so the getter's list is the only way to fill it; adding to the
     * returned list changes this unit.
     */
    private final List<String> mappingFileNames = new ArrayList<>();
    private final List<String> managedClassNames = new ArrayList<>();
    private URL persistenceUnitRootUrl;
    private boolean excludeUnlistedClasses;
    private SharedCacheMode sharedCacheMode = SharedCacheMode.UNSPECIFIED;
    private ValidationMode validationMode = ValidationMode.AUTO;
    /**
     * Filled through the Properties object that getProperties returns, since there is no setter.
     */
    private final Properties properties = new Properties();
    private String persistenceXMLSchemaVersion;

    @Override
    public String getPersistenceUnitName() {
        return persistenceUnitName;
    }

    public void setPersistenceUnitName(String persistenceUnitName) {
        this.persistenceUnitName = persistenceUnitName;
    }

    @Override
    public String getPersistenceProviderClassName() {
        return persistenceProviderClassName;
    }

    public void setPersistenceProviderClassName(String persistenceProviderClassName) {
        this.persistenceProviderClassName = persistenceProviderClassName;
    }

    @Override
    public PersistenceUnitTransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(PersistenceUnitTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    @Override
    public DataSource getJtaDataSource() {
        return jtaDataSource;
    }

    public void setJtaDataSource(DataSource jtaDataSource) {
        this.jtaDataSource = jtaDataSource;
    }

    @Override
    public DataSource getNonJtaDataSource() {
        return nonJtaDataSource;
    }

    public void setNonJtaDataSource(DataSource nonJtaDataSource) {
        this.nonJtaDataSource = nonJtaDataSource;
    }

    @Override
    public List<String> getMappingFileNames() {
        return mappingFileNames;
    }

    @Override
    public List<URL> getJarFileUrls() {
        // A new empty list on each call, so the unit's contents are described only by its root
        // URL, managed classes and mapping files.
        return Collections.emptyList();
    }

    @Override
    public URL getPersistenceUnitRootUrl() {
        return persistenceUnitRootUrl;
    }

    public void setPersistenceUnitRootUrl(URL persistenceUnitRootUrl) {
        this.persistenceUnitRootUrl = persistenceUnitRootUrl;
    }

    @Override
    public List<String> getManagedClassNames() {
        return managedClassNames;
    }

    @Override
    public boolean excludeUnlistedClasses() {
        return excludeUnlistedClasses;
    }

    public void setExcludeUnlistedClasses(boolean excludeUnlistedClasses) {
        this.excludeUnlistedClasses = excludeUnlistedClasses;
    }

    @Override
    public SharedCacheMode getSharedCacheMode() {
        return sharedCacheMode;
    }

    public void setSharedCacheMode(SharedCacheMode sharedCacheMode) {
        this.sharedCacheMode = sharedCacheMode;
    }

    @Override
    public ValidationMode getValidationMode() {
        return validationMode;
    }

    public void setValidationMode(ValidationMode validationMode) {
        this.validationMode = validationMode;
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public String getPersistenceXMLSchemaVersion() {
        return persistenceXMLSchemaVersion;
    }

    public void setPersistenceXMLSchemaVersion(String persistenceXMLSchemaVersion) {
        this.persistenceXMLSchemaVersion = persistenceXMLSchemaVersion;
    }

    @Override
    public ClassLoader getClassLoader() {
        // Looked up on every call rather than stored, so the result depends on the thread that
        // asks.
        return Thread.currentThread().getContextClassLoader();
    }

    /**
     * The body is empty, so a registered transformer is never applied to any class.
     */
    @Override
    public void addTransformer(ClassTransformer transformer) {
    }

    @Override
    public ClassLoader getNewTempClassLoader() {
        // Gives the same context class loader as getClassLoader, not a separate throwaway loader.
        return getClassLoader();
    }

    @Override
    public String toString() {
        // Shows only the name, transaction type, managed classes and root URL; data sources,
        // properties and modes are left out.
        return "EuphoriaPersistenceUnitInfo{" +
                "persistenceUnitName='" + persistenceUnitName + '\'' +
                ", transactionType=" + transactionType +
                ", managedClassNames=" + managedClassNames +
                ", persistenceUnitRootUrl=" + persistenceUnitRootUrl +
                '}';
    }
}
