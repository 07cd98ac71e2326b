package com.dalvevan.api.config;

import java.util.Properties;

/**
 * Reads settings from the config service. A setting the service does not have reads as null;
 * an unreachable service or an invalid value throws a RuntimeException.
 */
public interface ConfigClient {

    String getString(String key);

    Long getLong(String key);

    /**
     * The settings of the given keys that the service has; missing ones are left out.
     */
    Properties getProperties(String[] keys);
}
