/*
 * Stateless EJB that gives local callers create, lookup, update and name search for CableModel
 * entities through the container-injected EntityManager. Every query is a named query defined on
 * the entity, and the name search picks one of two of them and can cap the row count.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.CableModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class CableModelFacade implements CableModelFacadeLocal {
    
    @PersistenceContext
    private EntityManager em;
    
    public CableModelFacade() {
    }

    @Override
    public CableModel create() {
        // A new empty model is persisted at once, so callers fill it in afterwards and save
        // changes through edit, which returns the merged instance rather than the argument.
        CableModel card = new CableModel();
        em.persist(card);
        return card;
    }

    @Override
    public CableModel find(Object id) {
        return em.find(CableModel.class, id);
    }

    @Override
    public List<CableModel> findAll() {
        Query qry = em.createNamedQuery("CableModel.getAll");
        return qry.getResultList();
    }

    @Override
    public CableModel edit(CableModel item) {
        return em.merge(item);
    }

    @Override
    public List<CableModel> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("CableModel.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("CableModel.findByName");
        }
        // A maxItems of zero or less leaves the result unbounded; for example maxItems 5 returns
        // at most five rows, while 0 or -1 returns every match.
        if ( maxItems > 0 ) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<CableModel> list = q.getResultList();
        return list;
    }
}
