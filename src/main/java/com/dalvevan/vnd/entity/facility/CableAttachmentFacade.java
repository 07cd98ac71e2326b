/*
 * Stateless bean that gives CableAttachment entities create, merge, key lookup and list-all
 * operations, each delegating straight to the container-injected EntityManager.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.CableAttachment;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class CableAttachmentFacade implements CableAttachmentFacadeLocal 
{
    private static final Logger log = Logger.getLogger(CableAttachmentFacade.class);

    @PersistenceContext
    private EntityManager em;

    public CableAttachment create() 
    {
        CableAttachment x = new CableAttachment();
        // persist makes the fresh entity managed, so setter calls made later in the same
        // transaction are saved without calling edit.
        em.persist(x);
        return x;
    }

    public CableAttachment edit(CableAttachment linkCableTie) 
    {
        return em.merge(linkCableTie);
    }

    public CableAttachment find(Object id) 
    {
        // Returns null when no row has this key.
        return em.find(CableAttachment.class, id);
    }

    public List<CableAttachment> findAll() 
    {
        Query qry = em.createNamedQuery("CableAttachment.getAll");
        // Depends on a named query CableAttachment.getAll defined on the entity; the list is
        // returned unsorted.
        return qry.getResultList();
    }

}
