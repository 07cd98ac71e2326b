package com.dalvevan.api.vnd;

import java.util.List;

/**
 * Supplied by a plugin: the property templates it defines (stored as Template rows when the
 * plugin registers) and the labels of their properties.
 */
public interface TemplateProvider {

    /**
     * The plugin's templates, or null.
     */
    List<PluginTemplate> getTemplates();

    /**
     * The label shown for the template property with the given name, or "" if this provider has
     * none.
     */
    String getLabelForTemplateProperty(String propertyName);
}
