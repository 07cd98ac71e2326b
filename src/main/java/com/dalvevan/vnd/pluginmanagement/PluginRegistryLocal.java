/*
 * Local EJB view of the plugin registry. It covers registration by name and JNDI location, plugin
 * lookups, collecting per-plugin implementations of an interface, and resolving facades and keyed
 * entities.
 */
package com.dalvevan.vnd.pluginmanagement;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.vnd.entity.plugin.PluginPreference;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface PluginRegistryLocal
{
	public Map<String,PluginLocal> getPlugins();
	public void registerPlugin(String name, String location);
	public PluginLocal getPluginByNameContains(String name);
	/**
	 * Null preferences select every registered plugin, with Core first.
	 */
	public <T> List<T> getImplementationsFor(Set<PluginPreference> pluginPreferences, Class<T> clazz);
	
	public KeyedFacade getFacadeByKey(String keyType);

	public EntityFacade getFacadeFor(Class entityClass);
	
	public Keyed findEntity(Key key);
}
