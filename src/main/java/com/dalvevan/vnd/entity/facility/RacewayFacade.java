/*
 * Stateless EJB for Raceway entities: creation in the sketch life cycle state, key lookup, merge,
 * and searches by name, by plan and by plan and elevation. Every method that returns a list sorts
 * it by the natural ordering of Raceway before returning it. findByPlanAndElevation differs from
 * the rest: it walks the plan's placements in memory instead of running a named query.
 */
package com.dalvevan.vnd.entity.facility;

import com.google.inject.Inject;
import com.dalvevan.api.vfd.dto.facility.Vector3D;
import com.dalvevan.vfd.entity.equipment.Raceway;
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
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class RacewayFacade implements RacewayFacadeLocal {

	private static final Logger log = Logger.getLogger(RacewayFacade.class);

	@Inject
	@EJB
	private PolygonCalc polygonCalc;

	@PersistenceContext
	@Inject
	private EntityManager em;

	/**
	 * Supplies the sketch state that create stamps on each new raceway.
	 */
	@EJB
	private LifeCycleStateFacadeLocal lifeCycleStateFacade;

	/**
	 * Creates a new raceway in the sketch life cycle state.
	 */
	@Override
	public Raceway create() {
		final Raceway ec = new Raceway();
		// The state is set before persist, so the raceway is stored already carrying it.
		ec.setLifeCycleState(this.lifeCycleStateFacade.findSketchState());
		this.em.persist(ec);
		return ec;
	}

	@Override
	public Raceway find(final Object id) {
		return (Raceway) this.em.find(Raceway.class, id);
	}

	@Override
	public List<Raceway> findAll() {
		final Query qry = this.em.createNamedQuery("Raceway.getAll");
		final List<Raceway> list = qry.getResultList();
		Collections.sort(list);
		return list;
	}

	@Override
	public Raceway edit(final Raceway item) {
		return this.em.merge(item);
	}

	@Override
	public List<Raceway> findByName(final String name, final int maxItems, final boolean ignoreCase) {

		Query q;
		if (ignoreCase) {
			q = this.em.createNamedQuery("Raceway.findByNameIgnoreCase");
		} else {
			q = this.em.createNamedQuery("Raceway.findByName");
		}

		if (maxItems > 0) {
			q.setMaxResults(maxItems);
		}

		q.setParameter("name", name);
		final List<Raceway> list = q.getResultList();
		Collections.sort(list);
		return list;
	}

  @Override
  public List<Raceway> findByPlanAndElevation(
          final Plan plan,
          final double elevationLowerBound,
          final double elevationUpperBound) {
    List<Raceway> raceways = new ArrayList<Raceway>();
    // Placements that are not VfdItemLocation are skipped, because the elevation test needs
    // getPosition.
    for (VfdItemPlacement p :plan.getContent()) {
      if (p instanceof VfdItemLocation) {
        VfdItemLocation il = (VfdItemLocation) p;
        Vector3D vector = il.getPosition();
        // Both bounds are widened by 1e-9 to absorb rounding; with bounds 0 and 3, z = 3.0 passes
        // because 3.0 < 3.000000001, so an item exactly on the upper bound is included.
        if ((vector.getZ() >= elevationLowerBound - 1.0e-9) &&
                (vector.getZ() < elevationUpperBound + 1.0e-9)) {
          VfdItem item = p.getItem();
          // Items at a matching position that are not raceways are ignored.
          if (item instanceof Raceway) {
            Raceway r = (Raceway) item;
            raceways.add(r);
          }
        }
      }
    }
    Collections.sort(raceways);
    return raceways;
  }

  /**
	 * Query for raceways on a plan
	 * 
	 * @param plan
	 * @param maxItems
	 * @return List of raceways on the plan
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Raceway> findOnPlan(final Plan plan, final int maxItems) {
		final Query qry = this.em.createNamedQuery("Raceway.findOnPlan");
		qry.setParameter("plan", plan);
		// Zero or a negative value means no limit; the cap is applied before sorting, so the rows
		// kept are the ones the query returns first, not the first in Raceway order.
		if (maxItems > 0) {
			qry.setMaxResults(maxItems);
		}
		final List<Raceway> list = qry.getResultList();
		Collections.sort(list);
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Raceway> findOnPlanByName(final Plan plan, final String name, final int maxItems) {
		final Query qry = this.em.createNamedQuery("Raceway.findOnPlanByNameIC");
		qry.setParameter("plan", plan);
		if (maxItems > 0) {
			qry.setMaxResults(maxItems);
		}
		qry.setParameter("name", name);
		final List<Raceway> list = qry.getResultList();
		Collections.sort(list);
		return list;
	}

}
