/*
 * Stateless session bean for Antenna entities: creation with the state from findSketchState,
 * lookup, merge, and named-query searches whose results are sorted by Antenna's natural order. The
 * plan searches work in two stages. They first take the antennas the on-plan query finds, then top
 * up with the nested-in-plan query until maxItems is reached. getConnectedEquipment works only on
 * the in-memory matings of the equipment passed in and does not touch the EntityManager.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;

import java.util.Collections;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class AntennaFacade implements AntennaFacadeLocal {

	@PersistenceContext
	private EntityManager em;

	@EJB
	private LifeCycleStateFacadeLocal lifeCycleStateFacade;

	public Antenna create() {
		Antenna antenna = new Antenna();
		antenna.setLifeCycleState(lifeCycleStateFacade.findSketchState());
		em.persist(antenna);
		return antenna;
	}

	public Antenna find(Object id) {
		return em.find(Antenna.class, id);
	}

	public List<Antenna> findAll() {
		Query qry = em.createNamedQuery("Antenna.getAll");
		List<Antenna> antennas = qry.getResultList();
		Collections.sort(antennas);
		return antennas;
	}

	public Antenna edit(Antenna item) {
		return em.merge(item);
	}

	public List<Antenna> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("Antenna.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("Antenna.findByName");
		}
		if (maxItems > 0) {
			q.setMaxResults(maxItems);
		}
		q.setParameter("name", name);
		List<Antenna> antennas = q.getResultList();
		Collections.sort(antennas);
		return antennas;
	}

	public List<Antenna> findNestedInPlan(Plan plan, int maxItems) {
		Query qry = em.createNamedQuery("Antenna.findOnPlan");
		qry.setParameter("plan", plan);
		if (maxItems > 0) {
			qry.setMaxResults(maxItems);
		}
		List<Antenna> antennas = qry.getResultList();
		// When the first query already fills the cap, the nested query is skipped; with maxItems
		// 10 and 10 on-plan hits, those 10 are returned.
		if (maxItems > 0 && antennas.size() >= maxItems) {
			Collections.sort(antennas);
			return antennas;
		}
		qry = em.createNamedQuery("Antenna.findNestedInPlan");
		qry.setParameter("plan", plan);
		if (maxItems > 0) {
			// The second query only gets the remaining room: with maxItems 10 and 4 on-plan hits
			// it is capped at 6. With maxItems zero or less, both queries run uncapped.
			qry.setMaxResults(maxItems - antennas.size());
		}
		antennas.addAll(qry.getResultList());
		Collections.sort(antennas);
		return antennas;
	}
	
	public List<Antenna> findNestedInPlanByName(Plan plan, String name, int maxItems) {
		Query qry = em.createNamedQuery("Antenna.findOnPlanByNameIC");
		qry.setParameter("plan", plan);
		if (maxItems > 0) {
			qry.setMaxResults(maxItems);
		}
		qry.setParameter("name", name);
		List<Antenna> antennas = qry.getResultList();
		if (maxItems > 0 && antennas.size() >= maxItems) {
			Collections.sort(antennas);
			return antennas;
		}
		// This is the same two-stage fill as findNestedInPlan, with the name bound to both
		// queries.
		qry = em.createNamedQuery("Antenna.findNestedInPlanByNameIC");
		qry.setParameter("plan", plan);
		if (maxItems > 0) {
			qry.setMaxResults(maxItems - antennas.size());
		}
		qry.setParameter("name", name);
		antennas.addAll(qry.getResultList());
		Collections.sort(antennas);
		return antennas;
	}

	public Equipment getConnectedEquipment(Equipment equipment, Connector connector) {
		// It first checks matings where the connector is the A connector and returns the Z-side
		// equipment, then checks the mirror case on the Z side. The first match wins, and null
		// means no mating uses that connector.
		for (Mating mating : equipment.getAMatings()) {
			if (mating.getAConnector().equals(connector)) {
				return mating.getZEquipment();
			}
		}
		for (Mating mating : equipment.getZMatings()) {
			if (mating.getZConnector().equals(connector)) {
				return mating.getAEquipment();
			}
		}
		return null;
	}

}
