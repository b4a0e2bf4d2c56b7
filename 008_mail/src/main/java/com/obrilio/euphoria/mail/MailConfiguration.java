/*
 * Holds the mail settings as plain fields with a getter and setter for each: server host, SSL
 * flag, login, sender and the addresses for each group key.
 */
package com.obrilio.euphoria.mail;

import java.util.Map;

/**
 * The {@code euphoria.mail} section: the SMTP server, its user, the sender and the addresses of each group.
 */
public class MailConfiguration {
    private String host;
    /**
     * False unless set.
     */
    private boolean ssl;
    private String username;
    private String password;
    private String from;
    /**
     * Null until setTo is called; each key maps to an array of addresses, and neither the map nor
     * the arrays are copied.
     */
    private Map<String, String[]> to;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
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

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Returns the stored map itself, so changes made by the caller are seen here.
     */
    public Map<String, String[]> getTo() {
        return to;
    }

    public void setTo(Map<String, String[]> to) {
        this.to = to;
    }
}
