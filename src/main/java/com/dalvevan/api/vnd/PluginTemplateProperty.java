package com.dalvevan.api.vnd;

import java.io.Serializable;

/**
 * One property of a {@link PluginTemplate}: its name, default value, how many values it takes and
 * the name of the validator its values must pass.
 */
public class PluginTemplateProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String defaultValue;
    private final int minimumArity;
    private final int maximumArity;
    private final String validation;

    public PluginTemplateProperty(String name, String defaultValue, int minimumArity, int maximumArity, String validation) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.minimumArity = minimumArity;
        this.maximumArity = maximumArity;
        this.validation = validation;
    }

    public String getName() {
        return name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public int getMinimumArity() {
        return minimumArity;
    }

    public int getMaximumArity() {
        return maximumArity;
    }

    public String getValidation() {
        return validation;
    }
}
