/*
 * Persists, finds, lists and merges VerticalRacewayModel entities, with named-query name lookups
 * whose results are returned unsorted.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.VerticalRacewayModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class VerticalRacewayModelFacade implements VerticalRacewayModelFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    public VerticalRacewayModelFacade() {
    }

    @Override
    public VerticalRacewayModel create() {
        VerticalRacewayModel ec = new VerticalRacewayModel();
        em.persist(ec);
        return ec;
    }

    @Override
    public VerticalRacewayModel find(Object id) {
        return em.find(VerticalRacewayModel.class, id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<VerticalRacewayModel> findAll() {
        // Results come back in query order, unlike the raceway facade, which sorts its lists.
        Query qry = em.createNamedQuery("VerticalRacewayModel.getAll");
        return qry.getResultList();
    }

    @Override
    public VerticalRacewayModel edit(VerticalRacewayModel item) {
        return em.merge(item);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<VerticalRacewayModel> findByName(String name, int maxItems,boolean ignoreCase) {
       Query q;
        if (ignoreCase){
            q = em.createNamedQuery("VerticalRacewayModel.findByNameIgnoreCase");
        }else {
           q= em.createNamedQuery("VerticalRacewayModel.findByName");
        }
        // A row limit is applied only when maxItems is positive.
        if(maxItems > 0) {
        q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<VerticalRacewayModel> list = q.getResultList();
 return list;
    }
}
