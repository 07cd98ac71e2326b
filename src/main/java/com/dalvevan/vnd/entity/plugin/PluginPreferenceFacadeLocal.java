/*
 * Local EJB contract for PluginPreference persistence: create, merge, lookup by id and listing
 * all, implemented by PluginPreferenceFacade.
 */
package com.dalvevan.vnd.entity.plugin;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface PluginPreferenceFacadeLocal extends EntityFacade {

    PluginPreference create();

    PluginPreference edit(PluginPreference pluginPreference);

    PluginPreference find(Object id);

    List<PluginPreference> findAll();
}
