package com.obrilio.euphoria.support;

import java.util.Map;

/**
 * The {@code euphoria.logging} section: {@code dir}, and {@code logger: {name: "LEVEL, file, burst"}}.
 */
public class LoggerConfiguration {
    private Map<String, String> logger;
    private String dir;

    public Map<String, String> getLogger() {
        return logger;
    }

    public void setLogger(Map<String, String> logger) {
        this.logger = logger;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }
}
