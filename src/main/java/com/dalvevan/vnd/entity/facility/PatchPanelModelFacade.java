/*
 * Stateless EJB for PatchPanelModel entities through the injected EntityManager. It persists new
 * instances, merges edited ones, looks them up by key, and runs the getAll and name named queries.
 * Results come back in the order the query gives, with no in-memory sort.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.PatchPanelModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class PatchPanelModelFacade implements PatchPanelModelFacadeLocal {

    @PersistenceContext
    private EntityManager em;

	public PatchPanelModelFacade() {
    }

	@Override
	public PatchPanelModel create()
	{
		PatchPanelModel patchPanelModel = new PatchPanelModel();
		// The new model is persisted with whatever defaults its constructor sets; no other fields
		// are filled here.
		em.persist(patchPanelModel);
		return patchPanelModel;
	}

    @Override
    public PatchPanelModel find(Object id)
    {
        return em.find(PatchPanelModel.class, id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<PatchPanelModel> findAll() {
    	Query qry = em.createNamedQuery("PatchPanelModel.getAll");
    	return qry.getResultList();
    }

	@Override
	public PatchPanelModel edit(PatchPanelModel item) {
		return em.merge(item);
	}

    @SuppressWarnings("unchecked")
	@Override
	public List<PatchPanelModel> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
		// ignoreCase chooses between two named queries that both bind "name". A maxItems of zero
		// or less returns every match.
		if (ignoreCase) {
	        q = em.createNamedQuery("PatchPanelModel.findByNameIgnoreCase");
		} else {
	        q = em.createNamedQuery("PatchPanelModel.findByName");			
		}
        if ( maxItems > 0 ) {
            q.setMaxResults(maxItems);
	    }
        q.setParameter("name", name);
        List <PatchPanelModel> list = q.getResultList();
        return list;
	}
}
