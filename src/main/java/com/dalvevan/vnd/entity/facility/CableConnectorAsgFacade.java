/*
 * Stateless bean that gives CableConnectorAsg entities create, merge, key lookup and list-all
 * operations through the container-injected EntityManager, with no extra queries.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.CableConnectorAsg;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class CableConnectorAsgFacade implements CableConnectorAsgFacadeLocal 
{
    @PersistenceContext
    private EntityManager em;

    @Override
    public CableConnectorAsg create() 
    {
        CableConnectorAsg asg = new CableConnectorAsg();

        // Persisting right away makes the new instance managed, so fields set by the caller
        // afterwards are saved within the same transaction.
        em.persist(asg);
        
        return asg;
    }

    @Override
    public CableConnectorAsg find(Object id) 
    {
        return em.find(CableConnectorAsg.class, id);
    }

    @Override
    public List<CableConnectorAsg> findAll() 
    {
        Query qry = em.createNamedQuery("CableConnectorAsg.getAll");
        return qry.getResultList();
    }

    @Override
    public CableConnectorAsg edit(CableConnectorAsg item) 
    {
        // merge returns the managed copy; callers should use the returned object, not the
        // argument.
        return em.merge(item);
    }

}
