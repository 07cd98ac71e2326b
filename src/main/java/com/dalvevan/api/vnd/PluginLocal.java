package com.dalvevan.api.vnd;

import java.util.List;

import javax.ejb.Local;

/**
 * The local view of a plugin bean. The plugin registry looks it up by JNDI name when the plugin
 * registers, and asks it for its implementations of the extension interfaces (facade providers,
 * symbol providers, renderers ...).
 */
@Local
public interface PluginLocal {

    /**
     * The plugin's unique id, under which its Plugin row is stored.
     */
    String getUid();

    /**
     * The plugin's name.
     */
    String getName();

    /**
     * Returns the plugin's implementation of the given extension interface, or null if it has
     * none.
     */
    <T> T getImplementationFor(Class<T> clazz);

    /**
     * Returns all of the plugin's implementations of the given extension interface, or null if
     * it has none.
     */
    <T> List<T> getImplementationsFor(Class<T> clazz);
}
