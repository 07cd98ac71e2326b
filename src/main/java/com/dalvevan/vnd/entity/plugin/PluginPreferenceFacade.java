/*
 * Stateless bean giving JPA create, merge, find-by-id and list-all operations for PluginPreference
 * entities through one injected entity manager.
 */
package com.dalvevan.vnd.entity.plugin;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class PluginPreferenceFacade implements PluginPreferenceFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public PluginPreference create() {
        PluginPreference x = new PluginPreference();
        // The new preference is managed from here on, so later setter calls are saved when the
        // transaction commits.
        em.persist(x);
        return x;
    }

    @Override
    public PluginPreference edit(PluginPreference pluginPreference) {
        return em.merge(pluginPreference);
    }

    @Override
    public PluginPreference find(Object id) {
        // Null when no preference has this id.
        return em.find(PluginPreference.class, id);
    }

    @Override
    public List<PluginPreference> findAll() {
        Query qry = em.createNamedQuery("PluginPreference.getAll");
        return (List<PluginPreference>) qry.getResultList();
    }
}
