/*
 * Stateless bean for wallplates: creation puts each new wallplate in the sketch life-cycle state
 * from the injected life-cycle facade before persisting it, lookups by name or plan and findAll
 * return lists sorted in memory by the wallplate's natural order, and getConnectors reads one
 * face's connector grid from the wallplate's model.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.WallplateModel;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class WallplateFacade implements WallplateFacadeLocal {

	@PersistenceContext
	private EntityManager em;

	@EJB
	private LifeCycleStateFacadeLocal lifeCycleStateFacade;

	public WallplateFacade() {

	}

	public Wallplate create() {
		Wallplate wallplate;
		wallplate = new Wallplate();
		// The state is set before persist so the entity is stored with it already in place.
		wallplate.setLifeCycleState(lifeCycleStateFacade.findSketchState());
		em.persist(wallplate);
		return wallplate;
	}

	public Wallplate find(Object id) {
		return (Wallplate) em.find(Wallplate.class, id);
	}

	public List<Wallplate> findAll() {
		Query qry = em.createNamedQuery("Wallplate.getAll");
		List<Wallplate> list = qry.getResultList();
		Collections.sort(list);
		return list;
	}

	public Wallplate edit(Wallplate item) {
		return (Wallplate) em.merge(item);
	}

	@SuppressWarnings("unchecked")
	public List<Wallplate> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("Wallplate.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("Wallplate.findByName");
		}
		// Zero or less means no cap; a positive cap trims in query order before the sort.
		if (maxItems > 0)
			q.setMaxResults(maxItems);
		q.setParameter("name", name);
		List<Wallplate> list = q.getResultList();
		Collections.sort(list);
		return list;
	}

	@SuppressWarnings("unchecked")
	public List<Wallplate> findOnPlan(Plan plan, int maxItems) {
		Query qry = em.createNamedQuery("Wallplate.findOnPlan");
		qry.setParameter("plan", plan);
		if (maxItems > 0)
			qry.setMaxResults(maxItems);
		List<Wallplate> list;
		list = qry.getResultList();
		Collections.sort(list);
		return list;
	}

	@SuppressWarnings("unchecked")
	public List<Wallplate> findOnPlanByName(Plan plan, String name, int maxItems) {
		Query qry = em.createNamedQuery("Wallplate.findOnPlanByNameIC");
		qry.setParameter("plan", plan);
		if (maxItems > 0) {
			qry.setMaxResults(maxItems);
		}
		qry.setParameter("name", name);
		List<Wallplate> list;
		list = qry.getResultList();
		Collections.sort(list);
		return list;
	}

	/**
	 * The model is cast to WallplateModel, so a wallplate with another model type throws
	 * ClassCastException. With 2 rows and 3 columns the order is (0,0), (1,0), (0,1), (1,1),
	 * (0,2), (1,2), six entries in all.
	 */
	public List<Connector> getConnectors(Wallplate wp, Face face) {
		// Loop columns then rows
		WallplateModel wm = (WallplateModel) wp.getModel();
		int rows = wm.getNumRows();
		int cols = wm.getNumColumns();
		List<Connector> myConnectors = new ArrayList<>(rows * cols);
		for (int col = 0; col < cols; col++) {
			for (int row = 0; row < rows; row++) {
				myConnectors.add(wm.getConnector(row, col, face));
			}
		}
		return myConnectors;
	}

}
