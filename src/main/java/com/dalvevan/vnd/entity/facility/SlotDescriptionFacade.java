/*
 * Stateless bean for SlotDescription entities that creates, merges and finds through an
 * EntityManager and runs named queries. Unlike the other facility facades, it returns query
 * results in query order, without sorting.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.SlotDescription;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class SlotDescriptionFacade implements SlotDescriptionFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public SlotDescription create() {
        SlotDescription slot = new SlotDescription();
        em.persist(slot);
        return slot;
    }

    @Override
    public SlotDescription edit(SlotDescription slot) {
        return em.merge(slot);
    }

    @Override
    public SlotDescription find(Object id) {
        return em.find(SlotDescription.class, id);
    }

    @Override
    public List<SlotDescription> findAll() {
        Query qry = em.createNamedQuery("SlotDescription.getAll");
        // Returned as the query gives it, unsorted.
        return qry.getResultList();
    }

    @Override
    public List<SlotDescription> findByTypeAndNumber(String slotType, int number, int maxItems) {
        // Both slotType and number must match. A maxItems of zero or less leaves the result
        // unlimited.
        Query q = em.createNamedQuery("SlotDescription.findByTypeAndNumber");
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("slotType", slotType);
        q.setParameter("number", number);
        List<SlotDescription> list = (List<SlotDescription>) q.getResultList();
        return list;
    }
}
