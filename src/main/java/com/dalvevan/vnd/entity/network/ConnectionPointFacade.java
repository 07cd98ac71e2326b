/*
 * Stateless session bean giving find, merge and list access to ConnectionPoint entities through
 * the injected EntityManager. Its create always throws, so new connection points have to be
 * created through some other route.
 */
package com.dalvevan.vnd.entity.network;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Session Bean implementation class ConnectionPointFacade
 */
@Stateless
public class ConnectionPointFacade implements ConnectionPointFacadeLocal {

	private static Logger log = Logger.getLogger(ConnectionPointFacade.class);

	@PersistenceContext
	private EntityManager em;


	@Override
	public ConnectionPoint create() {
		throw new UnsupportedOperationException("ConnectionPoint is an abstract class, and cannot be created.");
	}

	
	@Override
	public ConnectionPoint edit(ConnectionPoint item) {
		return em.merge(item);
	}
	
	@Override
	public ConnectionPoint find(Object id) {
		// Looks up by the ConnectionPoint type, and returns null when no row has that id.
		return em.find(ConnectionPoint.class, id);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<ConnectionPoint> findAll() {
		Query qry = em.createNamedQuery("ConnectionPoint.getAll");
		return qry.getResultList();
	}
}
