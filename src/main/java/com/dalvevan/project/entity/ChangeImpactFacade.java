/*
 * Stateless session bean giving JPA access to ChangeImpact records through a container-injected
 * EntityManager. It can look up a record by key, list every record, merge changes and search by
 * purpose. Its create method always throws, so this facade never adds new ChangeImpact rows.
 */
package com.dalvevan.project.entity;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class ChangeImpactFacade implements ChangeImpactFacadeLocal {

    /**
     * The container injects this, and every method runs against the persistence context it
     * supplies.
     */
    @PersistenceContext
    private EntityManager em;

    @Override
    public ChangeImpact create() {
        throw new UnsupportedOperationException("ChangeImpact is an abstract class, and cannot be created.");
    }
    
    @Override
    public ChangeImpact edit(ChangeImpact changeImpact) {
        return em.merge(changeImpact);
    }

    @Override
    public ChangeImpact find(Object id) {
        return em.find(ChangeImpact.class, id);
    }
    
    @Override
    public List<ChangeImpact> findAll() {
        Query qry = em.createNamedQuery("ChangeImpact.getAll");

        return qry.getResultList();
    }
    
    /**
     * Picks the case-sensitive or case-insensitive named query, then binds purpose. A maxItems of
     * 5 caps the result at five rows, while 0 or -1 leaves it unlimited.
     */
    @Override
    public List<ChangeImpact> findByPurpose(String purpose, final int maxItems, final boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("ChangeImpact.findByPurposeIgnoreCase");
        } else {
            q = em.createNamedQuery("ChangeImpact.findByPurpose");
        }
        
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        
        q.setParameter("purpose", purpose);
        
        List<ChangeImpact> changeImpacts = q.getResultList();
        
        return changeImpacts;
    }
}
