/*
 * Stateless EJB giving read and update access to PathInfo entities through the injected
 * EntityManager. create throws on every call. Lookups go by primary key, by the getAll named
 * query, or by the equipment and connector at both ends of a path.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.PathInfo;
import com.dalvevan.vfd.entity.model.BoundConnector;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class PathInfoFacade implements PathInfoFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    public PathInfoFacade() {
    }

    @Override
    public PathInfo create() {
    	// Throws unconditionally, so no PathInfo instance can be obtained through this facade's
    	// create.
    	throw new UnsupportedOperationException("PathInfo is an abstract class, and cannot be created");
    }

	@Override
	public PathInfo edit(PathInfo item) {
		return em.merge(item);
	}

    @Override
    public PathInfo find(Object id)
    {
        return em.find(PathInfo.class, id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<PathInfo> findAll() {
    	Query qry = em.createNamedQuery("PathInfo.getAll");
    	return qry.getResultList();
    }

	@SuppressWarnings("unchecked")
    @Override
    public List<PathInfo> findByEnds( BoundConnector start, BoundConnector end) {
    	// Each BoundConnector is split into its equipment and connector, giving four parameters.
    	// start fills the a-side and end fills the z-side, so argument order decides which
    	// parameter each end binds. A null start or end throws NullPointerException before the
    	// query runs.
    	Query q = em.createNamedQuery("PathInfo.findByEnds");
    	q.setParameter("aEquipment", start.getEquipment());
    	q.setParameter("aConnector", start.getConnector());
    	q.setParameter("zEquipment", end.getEquipment());
    	q.setParameter("zConnector", end.getConnector());
    	return q.getResultList();
    }

}
