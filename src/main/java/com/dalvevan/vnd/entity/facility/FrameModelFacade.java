/*
 * Stateless EJB that manages FrameModel entities with a container-injected EntityManager:
 * persist-on-create, id lookup, named-query listing, merge for edits, and name search that chooses
 * between case-sensitive and case-insensitive named queries.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.FrameModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class FrameModelFacade implements FrameModelFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    /**
     * Persisting before returning hands back a managed instance, so edits made within the same
     * transaction reach the database without a separate merge.
     */
    @Override
    public FrameModel create() {
        FrameModel frameModel = new FrameModel();
        em.persist(frameModel);
        return frameModel;
    }

    @Override
    public FrameModel find(Object id) {
        return (FrameModel) em.find(FrameModel.class, id);
    }

    @Override
    public List<FrameModel> findAll() {
        Query qry = em.createNamedQuery("FrameModel.getAll");
        return qry.getResultList();
    }

    @Override
    public FrameModel edit(FrameModel item) {
        return em.merge(item);
    }

    @Override
    public List<FrameModel> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;

        if (ignoreCase)
            q = em.createNamedQuery("FrameModel.findByNameIgnoreCase");
        else
            q = em.createNamedQuery("FrameModel.findByName");
        // A non-positive maxItems returns every match.
        if (maxItems > 0)
            q.setMaxResults(maxItems);
        q.setParameter("name", name);
        List<FrameModel> list = q.getResultList();
        return list;
    }
}
