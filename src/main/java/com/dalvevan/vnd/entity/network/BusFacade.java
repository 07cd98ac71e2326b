/*
 * Stateless EJB that creates, merges and looks up Bus entities through an injected EntityManager,
 * including a lookup of a bus by its owning node and name.
 */
package com.dalvevan.vnd.entity.network;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class BusFacade implements BusFacadeLocal {
	
	private static final Logger log = Logger.getLogger(BusFacade.class);

	@PersistenceContext
	private EntityManager em;
	
	@Override
	public Bus create() {
		Bus x = new Bus();
		em.persist(x);
		return x;
	}

	@Override
	public Bus edit(Bus bus) {
		return em.merge(bus);
	}

	@Override
	public Bus find(Object id) {
		return em.find(Bus.class, id);
	}

	@Override
	public Bus findByNodeAndName(Node node, String name) {
		Query q = em.createNamedQuery("Bus.findByNodeAndName");
		q.setParameter("name", name);
		q.setParameter("node", node);
		// Copying the results into a HashSet drops rows that are equal under Bus's equals. If more
		// than one distinct bus remains, a warning is logged and whichever the set iterates first
		// is returned, so that choice is not stable; if none is found, the result is null.
		Set<Bus> busses = new HashSet<Bus>(q.getResultList());
		if (busses.size() > 1) {
			log.warn(String.format(
					"findByNodeAndName: Node %s has more than one tag group named %s", 
					node.toString(), name));
		}
		log.debug(String.format("findByNodeAndName: found %d busses for node %s named %s",
				busses.size(), node.toString(), name));
		return busses.size()==0 ? null : busses.iterator().next();
	}
	
	@Override
	public List<Bus> findAll() {
		Query qry = em.createNamedQuery("Bus.getAll");
		return qry.getResultList();
	}

}
