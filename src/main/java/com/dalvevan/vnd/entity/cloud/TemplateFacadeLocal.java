/*
 * Local interface for storing and finding templates, including lookup by name alone and by name
 * within a given plugin.
 */
package com.dalvevan.vnd.entity.cloud;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.entity.plugin.Plugin;

import java.util.List;

import javax.ejb.Local;

@Local
public interface TemplateFacadeLocal extends EntityFacade {

    Template create();

    Template edit(Template template);

    Template find(Object id);

    Template findByName(String name);

    List<Template> findAll();

    Template findByNameForPlugin(String name, Plugin pluginEntity);
}
