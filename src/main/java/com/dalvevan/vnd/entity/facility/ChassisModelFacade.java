/*
 * Stateless EJB for ChassisModel entities: it persists blank models, finds them by key, merges
 * edits, searches by name and lists the models tied to a given stack model. Results come back in
 * query order without in-memory sorting, and the slot count helper reads straight from the model
 * passed in.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.ChassisModel;
import com.dalvevan.vfd.entity.model.StackModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class ChassisModelFacade implements ChassisModelFacadeLocal {
    
    @PersistenceContext
    private EntityManager em;
    
    public ChassisModelFacade() {
    }

    @Override
    public ChassisModel create() {
        ChassisModel chassisModel = new ChassisModel();
        em.persist(chassisModel);
        return chassisModel;
    }

    @Override
    public ChassisModel find(Object id) {
        return em.find(ChassisModel.class, id);
    }

    @Override
    public List<ChassisModel> findAll() {
        Query qry = em.createNamedQuery("ChassisModel.getAll");
        return qry.getResultList();
    }

    @Override
    public ChassisModel edit(ChassisModel item) {
        return em.merge(item);
    }

    @Override
    public List<ChassisModel> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("ChassisModel.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("ChassisModel.findByName");
        }
        // A positive maxItems caps the rows; zero or less returns all matches.
        if ( maxItems > 0 ) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<ChassisModel> list = (List<ChassisModel>) q.getResultList();
        return list;
    }

    @Override
    public int getSlotCount(ChassisModel item) {
        // No database access happens here because the value comes from the given instance, so an
        // unsaved or detached model reports its own in-memory count, and a null item throws
        // NullPointerException.
        return item.getSlotCount();
    }

    @Override
    public List<ChassisModel> getChassisModelWithStackModel(StackModel stackModel) {
        // Binds the stack model as the query parameter; when no chassis model matches,
        // getResultList yields an empty list.
        Query qry = em.createNamedQuery("ChassisModel.findByStackModel");
        qry.setParameter("stackModel", stackModel);
        List<ChassisModel> list = (List<ChassisModel>) qry.getResultList();
        return list;
    }

}
