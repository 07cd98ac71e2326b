/*
 * Builds a new cloud ready for a diagram: it finds or creates the Core plugin, creates the cloud
 * under the given parent, then creates a layout and plugin preference for it and attaches the
 * general and Cloud templates, each with its default properties. Every entity is created through
 * the injected facades.
 */
package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.graphic.LayoutFacadeLocal;
import com.dalvevan.vnd.entity.plugin.Plugin;
import com.dalvevan.vnd.entity.plugin.PluginFacadeLocal;
import com.dalvevan.vnd.entity.plugin.PluginPreferenceFacadeLocal;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

@Stateless
public class CloudLogic implements CloudLogicLocal {

    @EJB private PluginFacadeLocal pluginFacade;
    @EJB private CloudFacadeLocal cloudFacade;
    @EJB private LayoutFacadeLocal layoutFacade;
    @EJB private PluginPreferenceFacadeLocal pluginPreferenceFacade;
    @EJB private TemplateFacadeLocal templateFacade;
    @EJB private PropertyFacadeLocal propertyFacade;


    @Override
    public Cloud createCloudForDiagram(String name, Cloud parentCloud) {

        //use core plugin
        Plugin plugin = null;
        // When several plugins share the name the first is used; a new Core plugin is created only
        // when none is found.
        List<Plugin> plugins = pluginFacade.findByName("Core");
        if (plugins != null && !plugins.isEmpty()) {
            plugin = plugins.get(0);
        } else {
            plugin = pluginFacade.create().with("com.dalvevan.vnd.plugin.core", "Core");
        }

        Cloud cloud = cloudFacade.create().with(parentCloud, name, null, plugin);
        
        // The layout takes the name the cloud entity reports, not the raw argument.
        name = cloud.getName();

        Layout layout = layoutFacade.create().with(name, cloud, null);
        pluginPreferenceFacade.create().with(plugin, layout, 0);
        
        //add standard templates to support properties and what not
        Set<Template> templatesForMe = new HashSet<Template>();
        templatesForMe.add(templateFacade.findByName(PropertyConstants.CATEGORY_GENERAL));
        templatesForMe.add(templateFacade.findByName("Cloud"));

        for (Template template : templatesForMe) {
            cloud.addToTemplates(template);
            template.addToCloudElements(cloud);
            createDefaultProperties(cloud, template);
        }
        return cloud;
    }
    
    private void createDefaultProperties(CloudElement element, Template template) {
        for (TemplateProperty templateProperty : template.getTemplateProperties()) {
            // Defaults are created only for template properties the element has no values for, so
            // existing values are left alone.
            if (element.getPropertyList(templateProperty) == null 
                    || element.getPropertyList(templateProperty).size() <= 0) {
                propertyFacade.create().with(templateProperty.getDefaultValue(), templateProperty, element);
            }
        }
    }
}
