/*
 * Stateless bean that creates, looks up and merges RackModel entities through one
 * container-injected EntityManager. Name lookups pick one of two named queries by the case flag
 * and can cap the result count. Unlike RackFacade, nothing here sorts its results, so the order is
 * whatever the named query returns.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.RackModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

/**
 * EJB for accessing the {@link RackModel} entity in the database
 * Provides the following CRUD operations:
 * <ul>
 * <li>Create</li>
 * <li>Search by name by specific name</li>
 * </ul>
 */
@Stateless
public class RackModelFacade implements RackModelFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public RackModel create() {
        RackModel rackModel= new RackModel();
        em.persist(rackModel);
        return rackModel;
    }

    @Override
    public RackModel find(Object id) {
        return em.find(RackModel.class, id);
    }

    @Override
    public List<RackModel> findAll() {
        Query qry= em.createNamedQuery("RackModel.getAll");
        return qry.getResultList();
    }

    @Override
    public RackModel edit(RackModel item) {
        // merge returns the managed instance, so callers should keep working with the returned
        // object rather than the argument.
        return em.merge(item);
    }

    @Override
    public List<RackModel> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q= em.createNamedQuery("RackModel.findByNameIgnoreCase");
        }
        else {
            q= em.createNamedQuery("RackModel.findByName");
        }
        // A maxItems of zero or below leaves the number of results unlimited.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        @SuppressWarnings("unchecked")
        List<RackModel> list= q.getResultList();
        return list;
    }



}
