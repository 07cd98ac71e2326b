/*
 * Stateless EJB handling persistence for OpticalPathInfo entities. Besides the basic create,
 * merge, find and list-all operations, it finds path records by their two ends, breaking each
 * BoundConnector into its equipment and connector and binding them as the a-side and z-side
 * parameters of a named query.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.OpticalPathInfo;
import com.dalvevan.vfd.entity.model.BoundConnector;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class OpticalPathInfoFacade implements OpticalPathInfoFacadeLocal {
	private static final Logger log = Logger.getLogger(DeviceCableMatingFacade.class);

	@PersistenceContext
	private EntityManager em;

	@Override
	public OpticalPathInfo create() {
		OpticalPathInfo x = new OpticalPathInfo();
		em.persist(x);
		return x;
	}

	@Override
	public OpticalPathInfo edit(OpticalPathInfo item) {
		return (OpticalPathInfo)em.merge(item);
	}

	@Override
	public OpticalPathInfo find(Object id) {
		return (OpticalPathInfo)em.find(OpticalPathInfo.class, id);
	}

	@Override
	public List<OpticalPathInfo> findAll() {
		Query qry = em.createNamedQuery("OpticalPathInfo.getAll");
		return (List<OpticalPathInfo>)qry.getResultList();
	}

	@Override
	public List<OpticalPathInfo> findByEnds(BoundConnector start, BoundConnector end) {
		Query q = em.createNamedQuery("OpticalPathInfo.findByEnds");
		// start fills the a-side and end fills the z-side, so swapping the arguments finds paths
		// recorded in the opposite direction. A null argument throws NullPointerException here.
		q.setParameter("aEquipment", start.getEquipment());
		q.setParameter("aConnector", start.getConnector());
		q.setParameter("zEquipment", end.getEquipment());
		q.setParameter("zConnector", end.getConnector());
		return q.getResultList();
	}
}
