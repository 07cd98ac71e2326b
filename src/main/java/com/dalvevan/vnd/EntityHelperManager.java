/*
 * Finds an EntityFacade for an entity class by asking EntityFacadeProvider implementations that
 * plugins supply, and remembers which provider answered. The provider cache is a static
 * synchronized map, so every bean instance shares it and it outlives any single call.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.EntityFacadeProvider;
import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Bean to hook up entity helper instances
 */
@Stateless
public class EntityHelperManager implements EntityHelperManagerLocal {
    private static final Logger log = Logger.getLogger(EntityHelperManager.class);
    private @EJB PluginRegistryLocal pluginRegistry;
    private static Map<Class, EntityFacadeProvider> providerMap = Collections.synchronizedMap(new HashMap<Class, EntityFacadeProvider>());
    /**
     * Only the provider is cached, not the facade, so the cached provider is asked again on every
     * call; if it now returns null, the full plugin scan runs.
     */
    @Override
    public EntityFacade getHelperFor(Class entityClass) {
        EntityFacadeProvider provider = providerMap.get(entityClass);
        if (provider != null) {
            EntityFacade helper = provider.getFacadeFor(entityClass);
            if (helper != null) {
                log.debug("\tgetHelperFor: cached provider has a helper for " + entityClass.getName());
                return helper;
            }
        }
        log.debug("getHelperFor " + entityClass.getName());
        // Plugins are tried in the iteration order of the registry's plugin map; the first
        // provider that returns a non-null facade is cached for this class, and its facade is
        // returned.
        for (PluginLocal plugin : pluginRegistry.getPlugins().values()) {
            provider = (EntityFacadeProvider)plugin.getImplementationFor(EntityFacadeProvider.class);
            if (provider != null) {
                log.debug("\tgetHelperFor: plugin " + plugin.getName() + " has a helper provider");
                EntityFacade helper = provider.getFacadeFor(entityClass);
                if (helper != null) {
                    log.debug("\tgetHelperFor: plugin " + plugin.getName() + " has a helper for " + entityClass.getName());
                    providerMap.put(entityClass, provider);
                    return helper;
                } else {
                    log.debug("\tgetHelperFor: plugin " + plugin.getName() + " does not have a helper for " + entityClass.getName());
                }
            } else {
                log.debug("\tgetHelperFor: plugin " + plugin.getName() + " does not have a helper provider");
            }
        }
        log.warn("getHelperFor: There is no help for "+entityClass.getName());
        // When no plugin provides a facade, the method logs a warning, caches nothing and returns
        // null, so the next call for this class scans again.
        return null;
    }
}
