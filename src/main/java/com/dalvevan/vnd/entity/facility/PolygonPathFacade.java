/*
 * Stateless EJB with basic persistence for PolygonPath entities. create persists a new instance,
 * edit merges changes back, and find loads one by primary key, each through the injected
 * EntityManager.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.PolygonPath;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless
public class PolygonPathFacade implements PolygonPathFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    public PolygonPathFacade() {
    }

    @Override
    public PolygonPath create() {
    	PolygonPath path = new PolygonPath();
        em.persist(path);
        return path;
    }

	@Override
	public PolygonPath edit(PolygonPath item) {
		return em.merge(item);
	}

    @Override
    public PolygonPath find(Object id)
    {
        return em.find(PolygonPath.class, id);
    }

  
}
