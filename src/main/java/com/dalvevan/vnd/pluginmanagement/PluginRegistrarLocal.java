/*
 * Local EJB view that declares registration by a JNDI URL and a map of name to plugin.
 */
package com.dalvevan.vnd.pluginmanagement;

import com.dalvevan.api.vnd.PluginLocal;

import java.util.Map;

import javax.ejb.Local;

@Local
public interface PluginRegistrarLocal 
{

	public void registerPlugin(String jndiUrl);
	
	public Map<String,PluginLocal> getPlugins();
}
