/*
 * Stateless EJB giving read and merge access to Mating entities. create always throws
 * UnsupportedOperationException, so new matings have to be created through other means.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.Mating;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class MatingFacade implements MatingFacadeLocal {

	@PersistenceContext
	private EntityManager em;

	@Override
	public Mating create() {
		throw new UnsupportedOperationException("Mating is an abstract class, and cannot be created.");
	}

	@Override
	public Mating find(Object id) {
		// Returns null when no mating has this key.
		return (Mating)em.find(Mating.class, id);
	}


	@Override
	public List<Mating> findAll() {
		Query qry = em.createNamedQuery("Mating.getAll");
		return (List<Mating>)qry.getResultList();
	}

	@Override
	public Mating edit(Mating item) {
		return (Mating)em.merge(item);
	}

}
