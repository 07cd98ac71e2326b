/*
 * Keeps a process-wide table of plugin beans found through JNDI and answers queries against it.
 * Registration stores the plugin under its name, copies the entity facades it exposes into maps
 * indexed by key and by class, and records the plugin, its templates and its template properties
 * in the database. Lookups return a plugin by a loose name match, gather one implementation of an
 * interface from each chosen plugin, and resolve a Key through the facade registered for its type,
 * falling back to PseudoKeyResolver implementations. The state is static, so every bean instance
 * shares it; plugins is guarded by the monitor of getClass(), and each facade map by its own
 * monitor.
 */
package com.dalvevan.vnd.pluginmanagement;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.EntityFacadeProvider;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.api.vnd.PluginTemplate;
import com.dalvevan.api.vnd.PluginTemplateProperty;
import com.dalvevan.api.vnd.TemplateProvider;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.cloud.TemplateFacadeLocal;
import com.dalvevan.vnd.entity.cloud.TemplateProperty;
import com.dalvevan.vnd.entity.cloud.TemplatePropertyFacadeLocal;
import com.dalvevan.vnd.entity.plugin.Plugin;
import com.dalvevan.vnd.entity.plugin.PluginFacadeLocal;
import com.dalvevan.vnd.entity.plugin.PluginPreference;
import com.dalvevan.vnd.gui.api.PseudoKeyResolver;
import com.dalvevan.vnd.rulebase.RenameRulebaseLocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class PluginRegistry implements PluginRegistryLocal
{
	private static final Logger log = Logger.getLogger(PluginRegistry.class);
	
	/**
	 * Keyed by the name passed at registration; registering the same name again replaces the
	 * earlier plugin.
	 */
	private static Map<String,PluginLocal> plugins = new HashMap<String,PluginLocal>();
	private static Map<String,KeyedFacade> facadesByKey = new HashMap<String,KeyedFacade>();
	private static Map<Class,EntityFacade> facadesByClass = new HashMap<Class,EntityFacade>();
	
	@Resource
	SessionContext sctx;
	
	// Dependencies
	@EJB private PluginFacadeLocal pluginFacade;
	@EJB private TemplateFacadeLocal templateFacade;
	@EJB private TemplatePropertyFacadeLocal templatePropertyFacade;
	@EJB private RenameRulebaseLocal renameRulebase;
	
	@Override
	public void registerPlugin(String name, String jndiLocation) {
		PluginLocal plugin = null;
			
		// The whole registration, database writes included, holds this monitor, so registrations
		// run one at a time and readers of plugins wait for them.
		synchronized(getClass()) {
		try{
			
				plugin = (PluginLocal) sctx.lookup(jndiLocation);
			
		}
		catch(Exception e){
			// can't find it??
			log.fatal(String.format("registerPlugin: unable to find %s with jndi lookup", jndiLocation));
			// A failed lookup leaves the maps and the database untouched.
			return; // abort
		}
		plugins.put(name,plugin);
		log.info(String.format("registerPlugin: registered %s (%s)", name,jndiLocation));
		
		registerFacades(plugin);
		// persistPlugin returns the existing or newly created Plugin entity, which
		// persistTemplates needs as the owner of the templates.
		Plugin pluginEntity = persistPlugin(plugin);
		persistTemplates(plugin, pluginEntity);
		if (log.isDebugEnabled())
		{
			StringBuffer logMsg=new StringBuffer("registerPlugin: currently have :"+
					plugins.size()+" plugins registered");
			Iterator<String> iterator = plugins.keySet().iterator();
			while (iterator.hasNext())
			{
				logMsg.append("\nRegistered: "+iterator.next());
			}
			log.debug(logMsg.toString());
		}
	}
	}
	
	@Override
	public Map<String, PluginLocal> getPlugins() {
		synchronized(getClass()){
			// Returns a copy, so callers can iterate it without holding the lock and cannot change
			// the registry through it.
			return new HashMap<String,PluginLocal>(plugins);
		}
	}
	/**
	 * An exact key match wins. Otherwise the first key that equals name ignoring case, or ends
	 * with "." plus name, is returned; for example "core" matches "plugins.Core". When several
	 * keys match by suffix, HashMap iteration order picks the winner.
	 */
	@Override
	public PluginLocal getPluginByNameContains(String name) {
		String key;
		synchronized(getClass()){
		PluginLocal p = plugins.get(name);
		if (p!=null) return p;
		
		name=name.toLowerCase();
			for (Iterator<String> i = plugins.keySet().iterator(); i.hasNext();){
				key = i.next();
				String lowerKey=key.toLowerCase();
				if (lowerKey.equals(name)||lowerKey.endsWith("."+name)){
					return plugins.get(key);
				}
			}
		}
		// The name logged here is the lower-cased form.
		log.warn(String.format("getPluginbyNameContains found nothing for %s", name));
		return null;
	}

	/**
	 * With preferences, each preferred plugin is resolved by its short name and its implementation
	 * is collected in set order; plugins that are not registered, or that return no
	 * implementation, are skipped. Without preferences, the Core plugin's implementation comes
	 * first, followed by those of the other registered plugins.
	 */
	@Override
	public <T> List<T> getImplementationsFor(Set<PluginPreference> pluginPreferences, Class<T> clazz) {
		
		List<T> impls = new ArrayList<T>();
		
		// getPluginByNameContains takes the same monitor again, which is allowed because Java
		// monitors are reentrant.
		synchronized(getClass()){
		// detect plugin preferences
		if (pluginPreferences != null){
		// use preferences
		for (PluginPreference pPref :pluginPreferences){
			PluginLocal pLocal = getPluginByNameContains(pPref.getPlugin().getShortName());
			if (pLocal == null) continue;
			
			Object impl = pLocal.getImplementationFor(clazz);
			if (impl != null){
				// The cast is unchecked and relies on getImplementationFor returning an instance
				// of clazz.
				impls.add((T) impl);
			}
		}
		} else {
			PluginLocal corePlugin = getPluginByNameContains("Core");
			if (corePlugin != null){
				Object impl = corePlugin.getImplementationFor(clazz);
				if (impl != null){
					impls.add((T) impl);
				}
			}
			for (Iterator<String> i = plugins.keySet().iterator(); i.hasNext();){
				String name = i.next();
				// Looking up an exact key returns the plugin stored under it, so each plugin is
				// visited once; the identity test skips the Core plugin that was already added.
				PluginLocal pLocal = getPluginByNameContains(name);
				if (pLocal != corePlugin){
					Object impl = pLocal.getImplementationFor(clazz);
					if (impl != null){
						impls.add((T) impl);
					}
				}
			}
		}
		}
		return impls;
	}
	
	// registration helpers --------------------------
	private Plugin persistPlugin(PluginLocal plugin) {
		// Plugins are matched in the database by uid, so registering the same plugin again reuses
		// its row.
		Plugin pluginEntity = pluginFacade.findByPluginUid(plugin.getUid());
		
		if (pluginEntity == null){
			//persist the entity
			pluginEntity = pluginFacade.create().with(plugin.getUid(),plugin.getName());
			log.debug("Saved plugin: "+plugin.getName()+"to DB");
		} else {
			log.debug("Retrieved plugin: "+plugin.getName()+"from DB");
		}
		
		return pluginEntity;
	}
	
	/**
	 * Finds or creates each template by name within the plugin, and each property by name within
	 * its template. On every registration it then overwrites the grouping flag, default value,
	 * arity bounds and validation with the plugin's current values. Templates and properties the
	 * plugin no longer offers stay in the database.
	 */
	private void persistTemplates(PluginLocal pluginLocal, Plugin pluginEntity) {
		TemplateProvider templateProvider = (TemplateProvider)pluginLocal.getImplementationFor(TemplateProvider.class);
		
		if (templateProvider != null){
			
			if (templateProvider.getTemplates() != null){
				//iterate the templates of the plugin and create them in the database
				for (PluginTemplate t : templateProvider.getTemplates())
				{
					Template templateEntity=templateFacade.findByNameForPlugin(t.getName(), pluginEntity);
					if (templateEntity==null)
					{
						templateEntity=templateFacade.create().with(t.getName(), pluginEntity);
					}
					templateEntity.setDefaultIFConnectionGrouped(t.isDefaultConnectionGroup());

					//iterate the ptps of the pt and set the properties for the tps
					for (PluginTemplateProperty ptp : t.getTemplateProperties())
					{
						TemplateProperty tp=templateEntity.getPropertyWithName(ptp.getName());
						if (tp==null)
						{
							tp=templatePropertyFacade.create().with(templateEntity,ptp.getName());
						}
						tp.setDefaultValue(ptp.getDefaultValue());
						tp.setMaximumArity(ptp.getMaximumArity());
						tp.setMinimumArity(ptp.getMinimumArity());
						tp.setValidation(ptp.getValidation());
					}
				}
			}
		}
	}
	    
	@SuppressWarnings("unchecked")
	private void registerFacades(PluginLocal plugin)
	{
		EntityFacadeProvider provider = (EntityFacadeProvider) plugin.getImplementationFor(EntityFacadeProvider.class);
		// Nothing is registered while getFacadeMap is null, even if a key map exists; a null key
		// map alone only skips the key-indexed part.
		if ((provider != null) && (provider.getFacadeMap() != null))
		{
			synchronized(facadesByKey){
			if (provider.getFacadeMapByKey() != null)
			for (Map.Entry<String, KeyedFacade> entry : provider.getFacadeMapByKey().entrySet())
			{
				log.debug("Register facade for key type: " + entry.getKey());
				// A key or class that another plugin already registered is overwritten, so the
				// plugin registered last wins.
				facadesByKey.put(entry.getKey(), entry.getValue());
			}
			}
			
			synchronized(facadesByClass){
			for (Map.Entry<Class, EntityFacade> entry : provider.getFacadeMap().entrySet())
			{
				log.debug("Register facade for class type: " + entry.getKey());
				facadesByClass.put(entry.getKey(), entry.getValue());
			}
			}
			
			
		}
	}
	

	@Override
	public KeyedFacade getFacadeByKey(String keyType){
		synchronized(facadesByKey){
			return facadesByKey.get(keyType);
		}
	}
	@Override
	public EntityFacade getFacadeFor(Class entityClass){
		synchronized(facadesByClass){
			return facadesByClass.get(entityClass);
		}
	}
	
	@Override
	public Keyed findEntity(Key key){
		log.debug("findEntity - called for " + key);
		
		// A null key, a null or empty type, or an id of 0 means no entity, and null is returned
		// without any lookup.
		if (key == null || key.getType() == null || key.getType().equals("") || key.getId() == 0) return null;
		KeyedFacade facade = getFacadeByKey(key.getType());
		log.trace("findEntity - getFacadeByKey returned " + facade);
		
		if (facade == null){
			Keyed retVal;
			// When no facade exists for the type, every PseudoKeyResolver from the plugins is
			// tried, Core's first, and the first non-null entity is returned.
			for (PseudoKeyResolver resolver : getImplementationsFor(null, PseudoKeyResolver.class)){
				retVal = resolver.getEntity(key);
				if(retVal != null) return retVal;
			}			
			log.info("Unrecognized key type: " + key.getType());
			return null;
		}
		Keyed retVal = facade.find(key.getId());
		log.debug("findEntity - returning " + retVal);
		return retVal;		
	}
	
}
