/*
 * Stateless EJB that creates, merges and looks up NodeDeviceTie entities, which pair a Node with a
 * Device, using named JPA queries. The three single-result finders share one shape: they return
 * null straight away when any argument is null, and otherwise run the query and return its first
 * row, or null when it matches nothing.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.vfd.entity.equipment.Device;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Session Bean implementation class NodeDeviceTieFacade
 */
@Stateless
public class NodeDeviceTieFacade implements NodeDeviceTieFacadeLocal {

	private static final Logger log = Logger.getLogger(NodeDeviceTieFacade.class);

	@PersistenceContext
	private EntityManager em;

	@Override
	public NodeDeviceTie create() {
		NodeDeviceTie x = new NodeDeviceTie();
		// The tie is persisted with neither node nor device set; the caller fills them in
		// afterwards.
		em.persist( x );
		return x;
	}

	@Override
	public NodeDeviceTie edit(NodeDeviceTie nodeDeviceTie) {
		return em.merge(nodeDeviceTie);
	}

	@Override
	public NodeDeviceTie find(Object id) {
		return em.find(NodeDeviceTie.class, id);
	}

	@Override
	public NodeDeviceTie findByNode(Node node) {

		NodeDeviceTie tie = null;

		if(node==null)
			return tie;

		Query qry = em.createNamedQuery("NodeDeviceTie.findByNode");
		qry.setParameter("node", node);
		List<NodeDeviceTie> ties = qry.getResultList();
		// When several ties match, only the first row in the order the query returns is used.
		if(ties!=null && ties.size()>0)
			tie = ties.get(0);

		return tie;
	}

	@Override
	public NodeDeviceTie findByDevice(Device device) {

		NodeDeviceTie tie = null;

		if(device==null)
			return tie;

		Query qry = em.createNamedQuery("NodeDeviceTie.findByDevice");
		qry.setParameter("device", device);
		List<NodeDeviceTie> ties = qry.getResultList();
		if(ties!=null && ties.size()>0)
			tie = ties.get(0);

		return tie;
	}

	@Override
	public NodeDeviceTie findByNodeDevice(Node node, Device device) {

		NodeDeviceTie tie = null;

		// Both sides are required; if either is null the result is null and no query runs.
		if(node==null || device==null)
			return tie;

		Query qry = em.createNamedQuery("NodeDeviceTie.findByNodeDevice");
		qry.setParameter("node", node);
		qry.setParameter("device", device);
		List<NodeDeviceTie> ties = qry.getResultList();
		if(ties!=null && ties.size()>0)
			tie = ties.get(0);

		return tie;
	}

	@Override
	public List<NodeDeviceTie> findAll() {
		Query qry = em.createNamedQuery("NodeDeviceTie.getAll");
		return qry.getResultList();
	}

}
