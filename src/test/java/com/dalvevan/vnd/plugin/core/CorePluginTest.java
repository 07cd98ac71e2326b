/*
 * Checks the plugin registry after boot. The Core plugin must be found both by a part of its uid
 * and by a part of its name, and the registry must resolve a lifecycle state's key to that state.
 */
package com.dalvevan.vnd.plugin.core;

import static org.junit.Assert.assertEquals;

import com.dalvevan.Start;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import org.junit.Test;

/**
 * The Core plugin, registered at start.
 */
public class CorePluginTest {

    static <T> T local(String bean, Class<T> view) throws Exception {
        // Builds the JNDI name java:global/dalvevan/<bean>!<view's class name>; view.cast throws
        // if the bound object is not of that type.
        return view.cast(Start.boot().getContext().lookup("java:global/dalvevan/" + bean + "!" + view.getName()));
    }

    @Test
    public void coreIsRegisteredAndResolvesAKey() throws Exception {
        PluginRegistryLocal registry = local("PluginRegistry", PluginRegistryLocal.class);
        // getPluginByNameContains matches "vnd.plugin.core" in the uid and "Core" in the name, and
        // both lookups reach the same Core plugin.
        assertEquals("Core", registry.getPluginByNameContains("vnd.plugin.core").getName());
        assertEquals("com.dalvevan.vnd.plugin.core", registry.getPluginByNameContains("Core").getUid());
        LifeCycleState sketch = local("LifeCycleStateFacade", LifeCycleStateFacadeLocal.class).findSketchState();
        // findEntity turns the sketch state's key back into a LifeCycleState whose full name is
        // "Sketch/None".
        assertEquals("Sketch/None", ((LifeCycleState) registry.findEntity(sketch.getKey())).getFullName());
    }
}
