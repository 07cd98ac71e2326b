/*
 * Stateless EJB serving FiberCableModel entities through a container-injected EntityManager: fetch
 * by id, list all with an inline JPQL query, merge edits, and search by name through two named
 * queries. Unlike the sibling facades, creation always throws.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.FiberCableModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class FiberCableModelFacade implements FiberCableModelFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    /**
     * Always throws UnsupportedOperationException, so nothing is persisted and no instance is
     * returned.
     */
    @Override
    public FiberCableModel create() {
        throw new UnsupportedOperationException("FiberCableModel is an abstract class, and cannot be created.");
    }

    @Override
    public FiberCableModel find(Object id) {
        return  (FiberCableModel) em.find(FiberCableModel.class, id);
    }

    @Override
    public List<FiberCableModel> findAll() {
        Query qry = em.createQuery("SELECT m FROM FiberCableModel m");
        return qry.getResultList();
    }

    @Override
    public FiberCableModel edit(FiberCableModel item) {
        return em.merge(item);
    }

    @Override
    public List<FiberCableModel> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;

        // The flag only picks which named query runs; both queries bind the same name parameter.
        if (ignoreCase)
            q = em.createNamedQuery("FiberCableModel.findByNameIgnoreCase");
        else
            q = em.createNamedQuery("FiberCableModel.findByName");
        // A maxItems of zero or less leaves the result unbounded; for example, 3 returns at most
        // three rows.
        if (maxItems > 0)
            q.setMaxResults(maxItems);
        q.setParameter("name", name);
        List<FiberCableModel> list = q.getResultList();
        return list;
    }
}
