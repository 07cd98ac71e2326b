/*
 * Stateless session bean that creates, loads, merges and searches WallplateModel entities through
 * the container-injected EntityManager. Each method is a single persistence call or named query,
 * and the bean keeps no state between calls besides that manager.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.WallplateModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class WallplateModelFacade implements WallplateModelFacadeLocal
{
    @PersistenceContext
    private EntityManager em;
    
    public WallplateModelFacade()
    {
    }
    
    @Override
    public WallplateModel create()
    {
        WallplateModel wallplateModel = new WallplateModel();
        // Persisting at once makes the new, empty entity managed, so values set on the returned
        // object later are written when the transaction commits.
        em.persist(wallplateModel);
        return wallplateModel;
    }
    
    @Override
    public WallplateModel find(Object id)
    {
        return em.find(WallplateModel.class, id);
    }
    
    @Override
    public List<WallplateModel> findAll()
    {
        Query qry = em.createNamedQuery("WallplateModel.getAll");
        return qry.getResultList();
    }

    @Override
    public WallplateModel edit(WallplateModel wallplateModel)
    {
        // merge returns a managed copy, so callers must keep working with the returned object
        // rather than the argument.
        return em.merge(wallplateModel);
    }
    
    @Override
    public List<WallplateModel> findByName(String name, int maxItems, boolean ignoreCase)
    {
        Query q;
        // ignoreCase only chooses which named query runs; both bind the same name parameter.
        if (ignoreCase)
            q = em.createNamedQuery("WallplateModel.findByNameIgnoreCase");
        else
            q = em.createNamedQuery("WallplateModel.findByName");
        
        // Zero or a negative value leaves the result unbounded; 5 would cap the list at five rows.
        if (maxItems > 0)
            q.setMaxResults(maxItems);
        
        q.setParameter("name", name); //$NON-NLS-N$

        List<WallplateModel> list = q.getResultList();
        return list;
    }
}
