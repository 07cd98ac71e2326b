package com.dalvevan.api.vnd;

import java.io.Serializable;

/**
 * Names the rule, and the plugin providing it, from which a new cloud's members are computed.
 */
public class CloudSeed implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String pluginName;
    private final String ruleName;

    public CloudSeed(String pluginName, String ruleName) {
        this.pluginName = pluginName;
        this.ruleName = ruleName;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getRuleName() {
        return ruleName;
    }
}
