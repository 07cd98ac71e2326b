/*
 * Stateless EJB handling persistence for MapModel entities, adding a lookup by model type name to
 * the usual create, merge, find and list-all operations. The type-name lookup logs how many rows
 * matched and returns a model only when exactly one row matches.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.MapModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class MapModelFacade implements MapModelFacadeLocal {
	private static final Logger log = Logger.getLogger(MapModelFacade.class);

	@PersistenceContext 
	private EntityManager em;

	@Override
	public MapModel create() {
		MapModel x = new MapModel();
		em.persist(x);
		return x;
	}

	@Override
	public MapModel edit(MapModel item) {
		return em.merge(item);
	}

	@Override
	public MapModel find(Object id) {
		return (MapModel)em.find(MapModel.class, id);
	}

	@Override
	public MapModel findByTypeName(String typeName) {
		List<MapModel> list = (List<MapModel>)em.createNamedQuery("MapModel.findByTypeName")
				.setParameter("mapModelType", typeName).getResultList();
		log.debug("findByName: found " + list.size() + " results for typeName " + typeName);
		// Exactly one match returns it; zero matches or several ambiguous matches both give null,
		// so callers cannot tell those two cases apart.
		if (list.size() == 1)
			return list.get(0);
		return null;
	}

	@Override
	public List<MapModel> findAll() {
		Query qry = em.createNamedQuery("MapModel.getAll");
		return qry.getResultList();
	}

}
