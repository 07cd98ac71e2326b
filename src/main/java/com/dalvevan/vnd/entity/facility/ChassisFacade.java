/*
 * Stateless EJB for Chassis entities: it creates them in a starting lifecycle state, edits them,
 * and searches by name, stack model, NCM keys and placement on a plan, bayline, rack or frame.
 * Every list search runs a named query, caps it only when maxItems is positive and sorts the rows
 * in memory by Chassis's natural ordering. The two nested plan searches chain two queries, with
 * the second filling whatever room the direct plan query leaves under the cap. Key lookups return
 * the first row or null rather than throwing.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.model.StackModel;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;

import java.util.Collections;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class ChassisFacade implements ChassisFacadeLocal {
    @PersistenceContext
    private EntityManager em;
    
    /**
     * Supplies the sketch lifecycle state that create assigns to each new chassis.
     */
    @EJB
    private LifeCycleStateFacadeLocal lifeCycleStateFacade;

    @Override
    public Chassis create() {
        Chassis chassis = new Chassis();
        // The state is set before persist so the new chassis row is written with it.
        chassis.setLifeCycleState(lifeCycleStateFacade.findSketchState());
        em.persist(chassis);
        return chassis;
    }

    @Override
    public Chassis find(Object id) {
        return em.find(Chassis.class, id);
    }

    @Override
    public List<Chassis> findAll() {
        Query qry = em.createNamedQuery("Chassis.getAll");
        List<Chassis> chassis = qry.getResultList();
        // Sorted in memory after loading, so the returned order does not depend on any ordering in
        // the named query.
        Collections.sort(chassis);
        return chassis;
    }

    @Override
    public Chassis edit(Chassis item) {
        return em.merge(item);
    }

    @Override
    public List<Chassis> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Chassis.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("Chassis.findByName");
        }
        if ( maxItems > 0 ) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<Chassis> chassis = q.getResultList();
        Collections.sort(chassis);
        return chassis;
    }
    
    @Override
    public List<Chassis> findByNameNStackType(String name, StackModel stackType, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("Chassis.findByNameNStackTypeIgnoreCase");
        } else {
            q = em.createNamedQuery("Chassis.findByNameNStackType");
        }
        if ( maxItems > 0 ) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        q.setParameter("stackModel", stackType);
        List<Chassis> chassis = q.getResultList();
        Collections.sort(chassis);
        return chassis;
    }
    
    @Override
    public List<Chassis> findOnPlan(Plan plan, int maxItems) {
        Query qry = em.createNamedQuery("Chassis.findOnPlan");
        qry.setParameter("plan", plan);
        if ( maxItems > 0 ) {
            qry.setMaxResults(maxItems);
        }
        List<Chassis> chassis = qry.getResultList();
        
        Collections.sort(chassis);
        return chassis;
    }

    @Override
    public List<Chassis> findOnBayline(Bayline bayline, int maxItems) {
        Query qry = em.createNamedQuery("Chassis.findOnBayline");
        qry.setParameter("bayline", bayline);
        if ( maxItems > 0 ) {
            qry.setMaxResults(maxItems);
        }
        List<Chassis> chassis = qry.getResultList();
        
        Collections.sort(chassis);
        return chassis;
    }

    @Override
    public List<Chassis> findNestedInPlan(Plan plan, int maxItems) {
        // Starts with the same direct plan query as findOnPlan, then tops up the list with rows
        // from the nested query.
        Query qry = em.createNamedQuery("Chassis.findOnPlan");
        qry.setParameter("plan", plan);
        if ( maxItems > 0 ) {
            qry.setMaxResults(maxItems);
        }
        List<Chassis> chassis = qry.getResultList();
        
        // If the cap is already reached, the nested query is skipped. With maxItems of 0 or less
        // this never returns early, so both queries run unbounded.
        if ( (maxItems > 0) && (chassis.size() >= maxItems) ) {
            Collections.sort(chassis);
            return chassis;
        }
        qry = em.createNamedQuery("Chassis.findNestedInPlan");
        qry.setParameter("plan", plan);
        if ( maxItems > 0 ) {
            // The second query only gets the room that is left: with maxItems 10 and 7 direct rows
            // it is capped at 3, so the combined list holds at most 10. The early return above
            // keeps this value positive.
            qry.setMaxResults(maxItems - chassis.size());
        }
        // Nested rows are appended to the direct ones and the whole list is sorted once, so direct
        // and nested chassis are interleaved by natural order rather than kept in separate groups.
        chassis.addAll(qry.getResultList());
        Collections.sort(chassis);
        return chassis;
    }
    
    @Override
    public List<Chassis> findOnRack(Rack rack, int maxItems) {
        // Rack and frame searches follow the same pattern as the plan and bayline ones: bind the
        // container, apply the optional cap, then sort.
        Query qry = em.createNamedQuery("Chassis.findOnRack");
        qry.setParameter("rack", rack);
        if ( maxItems > 0 ) {
            qry.setMaxResults(maxItems);
        }
        List<Chassis> chassis = qry.getResultList();
        
        Collections.sort(chassis);
        return chassis;
    }

    @Override
    public List<Chassis> findOnFrame(Frame frame, int maxItems) {
        Query qry = em.createNamedQuery("Chassis.findOnFrame");
        qry.setParameter("frame", frame);
        if ( maxItems > 0 ) {
            qry.setMaxResults(maxItems);
        }
        List<Chassis> chassis = qry.getResultList();
        
        Collections.sort(chassis);
        return chassis;
    }

    @Override
    public List<Chassis> findOnPlanByName(Plan plan, String name, int maxItems) {
        // There is no fallback for a null or empty name here, unlike the card device search; the
        // name goes to the query exactly as given.
        Query qry = em.createNamedQuery("Chassis.findOnPlanByNameIC");
        qry.setParameter("plan", plan);
        if ( maxItems > 0 ) {
            qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List<Chassis> chassis = qry.getResultList();
        
        Collections.sort(chassis);
        return chassis;
    }

    @Override
    public List<Chassis> findOnBaylineByName(Bayline bayline, String name, int maxItems) {
        Query qry = em.createNamedQuery("Chassis.findOnBaylineByNameIC");
        qry.setParameter("bayline", bayline);
        if ( maxItems > 0 ) {
            qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List<Chassis> chassis = qry.getResultList();
        
        Collections.sort(chassis);
        return chassis;
    }
    
    @Override
    public List<Chassis> findNestedInPlanByName(Plan plan, String name, int maxItems) {
        // Same two-step fill as findNestedInPlan, with the name bound on both the direct query and
        // the nested query.
        Query qry = em.createNamedQuery("Chassis.findOnPlanByNameIC");
        qry.setParameter("plan", plan);
        if ( maxItems > 0 ) {
            qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List<Chassis> chassis = qry.getResultList();
        
        if ( (maxItems > 0) && (chassis.size() >= maxItems) ) {
            Collections.sort(chassis);
            return chassis;
        }
        qry = em.createNamedQuery("Chassis.findNestedInPlanByNameIC");
        qry.setParameter("plan", plan);
        if ( maxItems > 0 ) {
            // The remainder cap works the same way: with maxItems 5 and 5 direct matches the
            // method returns early, and with 2 direct matches the nested query is capped at 3.
            qry.setMaxResults(maxItems - chassis.size());
        }
        qry.setParameter("name", name);
        chassis.addAll(qry.getResultList());
        Collections.sort(chassis);
        return chassis;
    }

    @Override
    public List<Chassis> findOnRackByName(Rack rack, String name, int maxItems) {
        Query qry = em.createNamedQuery("Chassis.findOnRackByNameIC");
        qry.setParameter("rack", rack);
        if ( maxItems > 0 ) {
            qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List<Chassis> chassis = qry.getResultList();
        
        Collections.sort(chassis);
        return chassis;
    }

    @Override
    public List<Chassis> findOnFrameByName(Frame frame, String name, int maxItems) {
        Query qry = em.createNamedQuery("Chassis.findOnFrameByNameIC");
        qry.setParameter("frame", frame);
        if ( maxItems > 0 ) {
            qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List<Chassis> chassis = qry.getResultList();
        
        Collections.sort(chassis);
        return chassis;
    }

    @Override
    public Chassis findByNcmDeviceKey(String ncmDeviceKey) {
        // Searches by device key; no match yields null, and when several rows match only the first
        // is returned.
        Query qry = em.createNamedQuery("Chassis.findByNcmDeviceKey");
        qry.setParameter("ncmDeviceKey", ncmDeviceKey);
        List<Chassis> chassis = (List<Chassis>) qry.getResultList();
        if (chassis.isEmpty()) {
            return null;
        }
        return chassis.get(0);
    }

    @Override
    public Chassis findStackableByNcmElementKey(String ncmElementKey) {
        // Searches by element key through the stackable-specific named query; it returns null when
        // nothing matches and the first row when several do.
        Query qry = em.createNamedQuery("Chassis.findByNcmElementKeyForStackable");
        qry.setParameter("ncmElementKey", ncmElementKey);
        List<Chassis> chassis = (List<Chassis>) qry.getResultList();
        if (chassis.isEmpty()) {
            return null;
        }
        return chassis.get(0);
    }
}
