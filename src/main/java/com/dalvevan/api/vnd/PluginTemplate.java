package com.dalvevan.api.vnd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A property template as a plugin defines it: its name, whether the interfaces of nodes using it
 * are connected (grouped) by default, and its properties.
 */
public class PluginTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final boolean defaultConnectionGroup;
    private final List<PluginTemplateProperty> templateProperties;

    public PluginTemplate(String name, boolean defaultConnectionGroup, List<PluginTemplateProperty> templateProperties) {
        this.name = name;
        this.defaultConnectionGroup = defaultConnectionGroup;
        this.templateProperties = templateProperties == null
                ? new ArrayList<PluginTemplateProperty>() : templateProperties;
    }

    public String getName() {
        return name;
    }

    public boolean isDefaultConnectionGroup() {
        return defaultConnectionGroup;
    }

    public List<PluginTemplateProperty> getTemplateProperties() {
        return templateProperties;
    }
}
