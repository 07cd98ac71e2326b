/*
 * Stateless bean for SlotType entities in which the public create always throws. New slot types
 * are made only through findOrCreate, which first searches by name ignoring case and persists a
 * new named instance only when nothing matches. The find, merge and name lookups return query
 * results unsorted.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.SlotType;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class SlotTypeFacade implements SlotTypeFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public SlotType create() {
        // Blocks direct creation so that new slot types go through the name check in findOrCreate.
        throw new UnsupportedOperationException("SlotType cannot be created, use findOrCreate instead.");
    }
    
    /**
     * Persists a blank SlotType. findOrCreate calls it and then sets the name.
     */
    public SlotType internalCreate() {
        SlotType slotType = new SlotType();
        em.persist(slotType);
        return slotType;
    }

    @Override
    public SlotType find(Object id) {
        return em.find(SlotType.class, id);
    }

    @Override
    public List<SlotType> findAll() {
        Query qry = em.createNamedQuery("SlotType.getAll");
        return qry.getResultList();
    }
    
    @Override
    public SlotType edit(SlotType item) {
        return em.merge(item);
    }

    @Override
    public List<SlotType> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("SlotType.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("SlotType.findByName");
        }
        if (maxItems > 0) {
            // Zero or negative means no limit.
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<SlotType> list = (List<SlotType>) q.getResultList();
        return list;
    }

    @Override
    public SlotType findOrCreate(String name) {
        // The search ignores case and is capped at 1. So asking for "cable" when "Cable" is stored
        // returns the existing row with its stored spelling.
        List<SlotType> slotTypes = findByName(name, 1, true);
        SlotType slotType;
        if (slotTypes.size() == 0) {
            slotType = internalCreate();
            // A new slot type keeps the name exactly as passed. The name is set after persist,
            // while the entity is managed.
            slotType.setName(name);
        } else {
            slotType = slotTypes.get(0);
        }
        return slotType;
    }
    
    
}
