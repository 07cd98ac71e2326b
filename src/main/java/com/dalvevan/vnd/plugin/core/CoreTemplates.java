package com.dalvevan.vnd.plugin.core;

import com.dalvevan.api.vnd.PluginTemplate;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.TemplateProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The Core plugin's templates: General (every element has it), Cloud (every cloud has it) and one
 * per standard node type. Switch and Hub group their interfaces by default (one connection group);
 * the others do not. The code reads no stored template property from them: General:Name, X and Y
 * travel in the callers' property lists.
 */
public class CoreTemplates implements TemplateProvider {

    private static final String[] NODE_TYPES = {
        "Router", "Switch", "Hub", "ExternalCloud", "Laptop", "PC", "Server", "Firewall", "AccessPt"
    };

    @Override
    public List<PluginTemplate> getTemplates() {
        List<PluginTemplate> templates = new ArrayList<PluginTemplate>();
        templates.add(new PluginTemplate(PropertyConstants.CATEGORY_GENERAL, false, null));
        templates.add(new PluginTemplate("Cloud", false, null));
        for (String type : NODE_TYPES) {
            templates.add(new PluginTemplate(type, type.equals("Switch") || type.equals("Hub"), null));
        }
        return templates;
    }

    @Override
    public String getLabelForTemplateProperty(String propertyName) {
        return "";
    }
}
