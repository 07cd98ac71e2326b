/*
 * Stateless EJB giving container-managed JPA access to OpticalPortDescription entities. create
 * persists a new instance, edit merges a detached one, and find loads one by primary key. The two
 * list methods run named queries defined on the entity. All calls share the injected EntityManager
 * and run in the transaction the container supplies.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.OpticalPortDescription;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class OpticalPortDescriptionFacade implements OpticalPortDescriptionFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public OpticalPortDescription create() {
      OpticalPortDescription port = new OpticalPortDescription();
      // persist makes the new instance managed, so changes made to the returned object in the same
      // transaction are stored without calling edit.
      em.persist(port);
      return port;
  }
    
    @Override
	public OpticalPortDescription edit(OpticalPortDescription port) {
		// merge returns a managed copy while the argument stays detached, so callers should keep
		// using the returned object.
		return em.merge(port);
	}

	@Override
	public OpticalPortDescription find(Object id)
	{
		return em.find(OpticalPortDescription.class, id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<OpticalPortDescription> findAll() {
		Query qry = em.createNamedQuery("OpticalPortDescription.getAll");
    	return qry.getResultList();
	}

    @SuppressWarnings("unchecked")
    @Override
    public List<OpticalPortDescription> findByDevice(Object deviceId, int maxItems) {
        Query q = em.createNamedQuery("OpticalPortDescription.findByDevice");
        // A maxItems of zero or less leaves the query unbounded, so every description referring to
        // the device is returned.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("device", deviceId);
        List<OpticalPortDescription> list = q.getResultList();
        return list;
    }

}
