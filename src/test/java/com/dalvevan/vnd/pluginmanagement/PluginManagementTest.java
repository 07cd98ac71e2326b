/*
 * Sends a registration for a second plugin, bound to the MxGraphPlugin bean, after start. It waits
 * for the registry to add it and then checks that both the new plugin and Core can be found.
 */
package com.dalvevan.vnd.pluginmanagement;

import static org.junit.Assert.assertEquals;

import com.dalvevan.Start;

import org.junit.Test;

/**
 * A plugin deployed after the start registers itself with a message on jms/registrationQueue.
 */
public class PluginManagementTest {

    @Test
    public void aFurtherRegistrationMessageAddsThatPlugin() throws Exception {
        PluginRegistryLocal registry = (PluginRegistryLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/PluginRegistry!com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal");
        String name = "com.dalvevan.vnd.plugin.second";
        // Registration goes through a message, so the plugin may appear only later.
        Start.registerPlugin(name, "java:global/dalvevan/MxGraphPlugin");
        // Polls up to 100 times with 100 ms sleeps, about 10 s in all, and stops as soon as the
        // name is a key of getPlugins. If the plugin never appears, the assertions below fail.
        for (int i = 0; i < 100 && !registry.getPlugins().containsKey(name); i++) {
            Thread.sleep(100);
        }
        // The plugin found by "second" carries the mxgraph uid, the one given by the bean named in
        // the registration.
        assertEquals("com.dalvevan.vnd.plugin.mxgraph", registry.getPluginByNameContains("second").getUid());
        // Core is still registered alongside the new plugin.
        assertEquals("Core", registry.getPluginByNameContains("core").getName());
    }
}
