/*
 * Manages VerticalRaceway entities through JPA: it creates them in the sketch life-cycle state and
 * looks them up by name or plan with named queries, sorting results by the raceway's natural
 * order. findByPlanAndElevation instead walks a plan's placements in memory and keeps raceways
 * whose position height lies in a band. formatRangeDescriptionProperty builds a start/end height
 * text for display, in feet or metres depending on a flag read from the current JSF session by
 * isImperial.
 */
package com.dalvevan.vnd.entity.facility;

import com.google.inject.Inject;
import com.dalvevan.api.vfd.dto.facility.Vector3D;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.polygon.PolygonCalc;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.faces.context.FacesContext;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.servlet.http.HttpSession;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

@Stateless
public class VerticalRacewayFacade implements VerticalRacewayFacadeLocal {

    private static final Logger log = Logger.getLogger(VerticalRacewayFacade.class);

    @Inject
    @EJB
    private PolygonCalc polygonCalc;

    @PersistenceContext
    @Inject
    private EntityManager em;

    @EJB
    private LifeCycleStateFacadeLocal lifeCycleStateFacade;

    private static final double INCHES_PER_METER = 39.37007874015748;
    /**
     * Converts stored metre values to feet for imperial display.
     */
    private static final double FEET_PER_METER = 3.2808398950131235;

    public VerticalRacewayFacade() {
    }

    @Override
    public VerticalRaceway create() {
        // The sketch state is set before persist, matching how stacks are created.
        VerticalRaceway ec = new VerticalRaceway();

        // set its life cyle state to the sketch state
        ec.setLifeCycleState(lifeCycleStateFacade.findSketchState());

        em.persist(ec);
        return ec;
    }

    @Override
    public VerticalRaceway find(Object id) {
        return em.find(VerticalRaceway.class, id);
    }

    @Override
    public List<VerticalRaceway> findAll() {
        Query qry = em.createNamedQuery("VerticalRaceway.getAll");
        List<VerticalRaceway> list = qry.getResultList();

        Collections.sort(list);
        return list;
    }

    @Override
    public VerticalRaceway edit(VerticalRaceway item) {
        return em.merge(item);
    }

    @Override
    public List<VerticalRaceway> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("VerticalRaceway.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("VerticalRaceway.findByName");
        }
        // Zero or negative maxItems leaves the result unlimited.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<VerticalRaceway> list = q.getResultList();
        Collections.sort(list);
        return list;
    }

    /**
     * 
     * @param plan
     * @param elevationLowerBound expected metric.
     * @param elevationUpperBound
     * @return the vertical raceways with in range of the given plan and
     * elevaton bounds metric
     */
    @Override
    public List<VerticalRaceway> findByPlanAndElevation(Plan plan, double elevationLowerBound, double elevationUpperBound) {
        List<VerticalRaceway> raceways = new ArrayList<VerticalRaceway>();
        VfdItemLocation il;
        Vector3D vector;
        VfdItem item;

        // Only placements that are VfdItemLocation carry a position, so any other placement kind
        // on the plan is skipped.
        for (VfdItemPlacement p : plan.getContent()) {
            if (p instanceof VfdItemLocation) {
                il = (VfdItemLocation) p;
                vector = il.getPosition();
                // This method is Inclusive of the elevation bounds
                if ((vector.getZ() >= elevationLowerBound - 1e-9) && (vector.getZ() < elevationUpperBound + 1e-9)) {

                    item = p.getItem();
                    if (item instanceof VerticalRaceway) {
                        raceways.add((VerticalRaceway) item);
                    }
                }
            }

        }
        // Sorting happens after filtering, so the order does not depend on the plan's content
        // order.
        Collections.sort(raceways);
        return raceways;
    }

    @Override
    public List<VerticalRaceway> findOnPlan(Plan plan, int maxItems) {
        Query qry = em.createNamedQuery("VerticalRaceway.findOnPlan");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        List<VerticalRaceway> list = qry.getResultList();
        Collections.sort(list);
        return list;
    }

    @Override
    public List<VerticalRaceway> findOnPlanByName(Plan plan, String name, int maxItems) {
        // This query takes both the plan and the name; maxItems is applied the same way as in
        // findOnPlan.
        Query qry = em.createNamedQuery("VerticalRaceway.findOnPlanByNameIC");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List<VerticalRaceway> list = qry.getResultList();
        Collections.sort(list);
        return list;
    }

    /**
     * Returns the string to be displayed for the height offset of a vertical
     * raceway, both the start and end points, in imperial or metric units.
     *  
     * @param unusedVal unused.
     * @param vRaceway
     * @return the string to be displayed for the height offset /elevation of a
     * vertical raceway.
     */
    @Override
    public String formatRangeDescriptionProperty(String unusedVal,VerticalRaceway vRaceway) {
        
        String info;		
		
        // The first and last polygon points give the start and end heights, so the polygon must
        // hold at least one point.
        int size = vRaceway.getPolygon().size();

        // The raceway's first container placement must be a VfdItemLocation; its z is the offset
        // added to both polygon heights.
        VfdItemLocation placement = (VfdItemLocation) vRaceway.getContainers().iterator().next();
        double offset = placement.getPosition().getZ();

        if (isImperial()) {
            // With offset 1.0 and polygon heights 0.2 and 2.2, metric output reads "starts at
            // height: 1.2 m ends at 3.2 m". Imperial output multiplies by FEET_PER_METER, giving
            // "3.9 ft" and "10.5 ft".
            info = String.format("starts at height: %.1f ft ends at %.1f ft", ((offset + ((Point3d) vRaceway.getPolygon().get(0)).z) * FEET_PER_METER), ((offset + ((Point3d) vRaceway.getPolygon().get(size - 1)).z) * FEET_PER_METER));
        } else {
            info = String.format("starts at height: %.1f m ends at %.1f m", ((offset + ((Point3d) vRaceway.getPolygon().get(0)).z)), ((offset + ((Point3d) vRaceway.getPolygon().get(size - 1)).z)));
        }
        return info;
    }

    /**
     * Imperial only when the session attribute "units.imperial" equals Boolean.TRUE; a missing or
     * other value means metric.
     */
    protected boolean isImperial() {
        try {
            // getSession(true) creates a session if none exists. Outside a JSF request
            // FacesContext.getCurrentInstance() is null, and the resulting exception lands in the
            // catch below.
            HttpSession session = (HttpSession) (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(true);
            Object o = session.getAttribute("units.imperial");
            return (o != null && o.equals(Boolean.TRUE));
        } catch (Exception e) {
            // Any failure to reach the session is logged and falls back to metric rather than
            // failing the formatting call.
            log.warn("cant access session");
            return false;
            
        }
    }
}
