/*
 * Stateless EJB giving JPA access to junction array models through the injected EntityManager:
 * lookup by id, merge, a list of all models and name search. Unlike the junction array facade, it
 * returns query results unsorted.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.JunctionArrayModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class JunctionArrayModelFacade implements JunctionArrayModelFacadeLocal {
    @PersistenceContext
    private EntityManager em;

    public JunctionArrayModel create() 
    {
        // Always throws, so models are never created here.
        throw new UnsupportedOperationException(
                "JunctionArrayModel is an abstract class, and cannot be created.");
    }

    public JunctionArrayModel find(Object id) {
        return em.find(JunctionArrayModel.class, id);
    }

    public List<JunctionArrayModel> findAll() {
        Query qry = em.createNamedQuery("JunctionArrayModel.getAll");
        return qry.getResultList();
    }

    public JunctionArrayModel edit(JunctionArrayModel item) {
        return em.merge(item);
    }

    public List<JunctionArrayModel> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("JunctionArrayModel.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("JunctionArrayModel.findByName");
        }
        // A maxItems of zero or less returns every match.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<JunctionArrayModel> list = q.getResultList();
        return list;
    }
}
