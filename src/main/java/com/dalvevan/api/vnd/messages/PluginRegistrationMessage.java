package com.dalvevan.api.vnd.messages;

import java.io.Serializable;

/**
 * Sent by a plugin on the registration queue: the plugin's name and the JNDI name of its
 * PluginLocal bean.
 */
public class PluginRegistrationMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String jndiLocation;

    public PluginRegistrationMessage(String name, String jndiLocation) {
        this.name = name;
        this.jndiLocation = jndiLocation;
    }

    public String getName() {
        return name;
    }

    public String getJndiLocation() {
        return jndiLocation;
    }
}
