/*
 * Stateless EJB that manages FiberPatchCableModel entities through a container-injected
 * EntityManager. It persists new instances on create, looks them up by id, lists them via a named
 * query, merges edits, and searches by name using one of two named queries.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.FiberPatchCableModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class FiberPatchCableModelFacade implements FiberPatchCableModelFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    
    /**
     * The new entity is persisted before it is returned, so the caller gets a managed instance
     * whose later changes are tracked by the persistence context.
     */
    @Override
    public FiberPatchCableModel create() {
        FiberPatchCableModel card = new FiberPatchCableModel();
        em.persist(card);
        return card;
    }

    @Override
    public FiberPatchCableModel find(Object id) {
        return (FiberPatchCableModel) em.find(FiberPatchCableModel.class, id);
    }

    @Override
    public List<FiberPatchCableModel> findAll() {
        Query qry = em.createNamedQuery("FiberPatchCableModel.getAll");
        return qry.getResultList();
    }

    @Override
    public FiberPatchCableModel edit(FiberPatchCableModel item) {
        return em.merge(item);
    }

    @Override
    public List<FiberPatchCableModel> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;

        if (ignoreCase)
            q = em.createNamedQuery("FiberPatchCableModel.findByNameIgnoreCase");
        else
            q = em.createNamedQuery("FiberPatchCableModel.findByName");
        // Any maxItems of zero or below means no limit; for example, 10 caps the list at ten rows.
        if (maxItems > 0)
            q.setMaxResults(maxItems);
        q.setParameter("name", name);
        List<FiberPatchCableModel> list = q.getResultList();
        return list;
    }
}
