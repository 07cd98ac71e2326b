/*
 * Local contract for Plugin persistence: create, merge, find by id, list all, and lookups by UID
 * (single or null) or by name (list).
 */
package com.dalvevan.vnd.entity.plugin;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface PluginFacadeLocal extends EntityFacade {

    Plugin create();

    Plugin edit(Plugin plugin);

    Plugin find(Object id);

    List<Plugin> findAll();

    Plugin findByPluginUid(String uid);

    List<Plugin> findByName(String name);
}
