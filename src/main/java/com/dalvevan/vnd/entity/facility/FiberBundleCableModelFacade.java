/*
 * Stateless EJB for FiberBundleCableModel entities, offering create, lookup, merge, full listing
 * and name search through named queries on the injected EntityManager. Unlike the equipment and
 * map facades, it does not sort its results after fetching.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.FiberBundleCableModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class FiberBundleCableModelFacade implements FiberBundleCableModelFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public FiberBundleCableModel create() {
        FiberBundleCableModel cableModel = new FiberBundleCableModel();
        // Persisted immediately, so the caller receives a managed, empty cable model.
        em.persist(cableModel);
        return cableModel;
    }

    @Override
    public FiberBundleCableModel find(Object id) {
        return em.find(FiberBundleCableModel.class, id);
    }

    @Override
    public List<FiberBundleCableModel> findAll() {
        Query qry = em.createNamedQuery("FiberBundleCableModel.getAll");
        return (List<FiberBundleCableModel>) qry.getResultList();
    }

    @Override
    public FiberBundleCableModel edit(FiberBundleCableModel item) {
        return em.merge(item);
    }

    @Override
    public List<FiberBundleCableModel> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        // ignoreCase selects which named query runs; both bind the same name parameter.
        if (ignoreCase) {
            q = em.createNamedQuery("FiberBundleCableModel.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("FiberBundleCableModel.findByName");

        }

        // A maxItems of zero or less means no limit.
        if (maxItems>0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<FiberBundleCableModel> list = (List<FiberBundleCableModel>) q.getResultList();
        return list;

    }
}
