/*
 * Holds the settings of one data source as a plain bean filled through its setters: connection
 * details, a JTA flag, pool sizes, and validation and test options. No setter checks its value, so
 * minIdle 10 against maxActive 8 is stored as given. Strings left unset stay null.
 */
package com.obrilio.euphoria.datasource;

/**
 * One entry of {@code euphoria.datasources}; the defaults are Druid's.
 */
public class DataSourceConfiguration {
    private String url;
    private String driver;
    private String username;
    /**
     * Kept out of toString, so printing this object never shows it.
     */
    private String password;
    /**
     * False by default; being a primitive, it cannot be left unset the way the strings can.
     */
    private boolean jta;
    /**
     * Pool numbers default to 0 initial, 8 active and 0 idle connections; maxWait and
     * validationQueryTimeout default to -1.
     */
    private int initialSize = 0;
    private int maxActive = 8;
    private int minIdle = 0;
    private long maxWait = -1;
    private String validationQuery;
    private int validationQueryTimeout = -1;
    private boolean testOnBorrow = false;
    private boolean testOnReturn = false;
    /**
     * testWhileIdle is the only test flag on by default; testOnBorrow and testOnReturn start off.
     */
    private boolean testWhileIdle = true;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Uses the is- prefix for booleans, so bean-style binders see a property named jta.
     */
    public boolean isJta() {
        return jta;
    }

    public void setJta(boolean jta) {
        this.jta = jta;
    }

    public int getInitialSize() {
        return initialSize;
    }

    public void setInitialSize(int initialSize) {
        this.initialSize = initialSize;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public int getMinIdle() {
        return minIdle;
    }

    public void setMinIdle(int minIdle) {
        this.minIdle = minIdle;
    }

    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public String getValidationQuery() {
        return validationQuery;
    }

    public void setValidationQuery(String validationQuery) {
        this.validationQuery = validationQuery;
    }

    public int getValidationQueryTimeout() {
        return validationQueryTimeout;
    }

    public void setValidationQueryTimeout(int validationQueryTimeout) {
        this.validationQueryTimeout = validationQueryTimeout;
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }

    public boolean isTestOnReturn() {
        return testOnReturn;
    }

    public void setTestOnReturn(boolean testOnReturn) {
        this.testOnReturn = testOnReturn;
    }

    public boolean isTestWhileIdle() {
        return testWhileIdle;
    }

    public void setTestWhileIdle(boolean testWhileIdle) {
        this.testWhileIdle = testWhileIdle;
    }

    @Override
    public String toString() {
        // Lists every field except password, quoting the string ones, so an unset url prints as
        // url='null'.
        return "DataSourceConfiguration{" +
                "url='" + url + '\'' +
                ", driver='" + driver + '\'' +
                ", username='" + username + '\'' +
                ", jta=" + jta +
                ", initialSize=" + initialSize +
                ", maxActive=" + maxActive +
                ", minIdle=" + minIdle +
                ", maxWait=" + maxWait +
                ", validationQuery='" + validationQuery + '\'' +
                ", validationQueryTimeout=" + validationQueryTimeout +
                ", testOnBorrow=" + testOnBorrow +
                ", testOnReturn=" + testOnReturn +
                ", testWhileIdle=" + testWhileIdle +
                '}';
    }
}
