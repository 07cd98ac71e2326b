package com.dalvevan.vnd.entity.plugin;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * Stateless bean for Plugin lookups; each call runs in the caller's persistence context.
 */
@Stateless
public class PluginFacade implements PluginFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public Plugin create() {
        Plugin x = new Plugin();
        // Persisted immediately, so the returned instance is managed within the current
        // transaction.
        em.persist(x);
        return x;
    }

    @Override
    public Plugin edit(Plugin plugin) {
        return em.merge(plugin);
    }

    @Override
    public Plugin find(Object id) {
        return em.find(Plugin.class, id);
    }

    @Override
    public List<Plugin> findAll() {
        Query qry = em.createNamedQuery("Plugin.getAll");
        return (List<Plugin>) qry.getResultList();
    }

    /**
     * @param uid the UID of the plugin to search for
     * @return the matching plugin, or null if there is none or more than one
     */
    @Override
    public Plugin findByPluginUid(String uid) {
        Query q = em.createNamedQuery("Plugin.findByUid");
        q.setParameter("fullname", uid);
        try {
            // No match and several matches both give null, so callers cannot tell the two cases
            // apart.
            return (Plugin) q.getSingleResult();
        } catch (NoResultException nre) {
            return null;
        } catch (NonUniqueResultException nure) {
            return null;
        }
    }

    /**
     * @param name the name of the plugin to search for
     * @return the matching plugin(s)
     */
    @Override
    public List<Plugin> findByName(String name) {
        Query q = em.createNamedQuery("Plugin.findByName");
        // Returns an empty list, never null, when no plugin has that name.
        q.setParameter("shortname", name);
        return q.getResultList();
    }

}
