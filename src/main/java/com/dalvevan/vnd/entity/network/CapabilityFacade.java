/*
 * Stateless EJB for Capability entities in which the public create is disabled. New capabilities
 * arise only through findOrCreate, which reuses a case-insensitive name match or else persists a
 * fresh entity. Lookups by name use one of two named queries, chosen by the ignoreCase flag.
 */
package com.dalvevan.vnd.entity.network;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class CapabilityFacade implements CapabilityFacadeLocal {

    private static final Logger log = Logger.getLogger(CapabilityFacade.class);

    @PersistenceContext
    private EntityManager em;

    @Override
    public Capability create() {
        throw new UnsupportedOperationException("Capability cannot be created, use findOrCreate instead.");
    }

    private Capability internalCreate() {
        Capability capability = new Capability();
        // The entity is persisted before its name is set. Because it is then managed, the name
        // that findOrCreate sets afterwards is written at commit.
        em.persist(capability);
        return capability;
    }

    @Override
    public Capability findOrCreate(String name) {
        // Asks for at most one case-insensitive match. For example, with "Router" stored,
        // findOrCreate("router") returns that entity and creates nothing.
        List<Capability> capabilities = findByName(name, 1, true);
        Capability capability;
        if (capabilities.size()==0) {
            capability = internalCreate();
            capability.setName(name);
        } else {
            capability = capabilities.get(0);
        }
        return capability;
    }

    @Override
    public Capability edit(Capability capability) {
        return em.merge(capability);
    }

    @Override
    public Capability find(Object id) {
        return em.find(Capability.class, id);
    }

    @Override
    public List<Capability> findAll() {
        Query qry = em.createNamedQuery("Capability.getAll");
        return qry.getResultList();
    }

    @Override
    public List<Capability> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Capability.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("Capability.findByName");
        }
        // maxItems is always applied as the result limit, with no special handling for zero or
        // negative values.
        q.setMaxResults(maxItems);
        q.setParameter("name", name);
        List<Capability> list = q.getResultList();
        log.debug("findByName: found " + list.size() + " results for name " + name);
        return list;
    }

}
