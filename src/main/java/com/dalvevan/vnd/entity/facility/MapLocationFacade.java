/*
 * Stateless EJB handling persistence for MapLocation entities: it persists new empty instances,
 * merges edits, finds by primary key and lists all rows through a named query.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.placement.MapLocation;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class MapLocationFacade implements MapLocationFacadeLocal {

	@PersistenceContext 
	private EntityManager em;

	@Override
	public MapLocation create() {
		MapLocation location = new MapLocation();
		em.persist(location);
		return location;
	}

	@Override
	public MapLocation edit(MapLocation e) {
		return em.merge(e);
	}

	@Override
	public MapLocation find(Object locationId) {
		// Returns null when no location has this key.
		return (MapLocation)em.find(MapLocation.class, locationId);
	}

	@Override
	public List<MapLocation> findAll() {
		Query qry = em.createNamedQuery("MapLocation.getAll");
		return qry.getResultList();
	}

}
