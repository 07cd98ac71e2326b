/*
 * Stateless EJB that creates, merges, finds and lists VfdItemDocument entities through JPA, plus
 * two single-row lookups scoped to one VfdItem. Both lookups run named queries with their
 * parameters bound here. The by-filename lookup turns an empty result into null, while the
 * by-file-store-id lookup lets NoResultException propagate.
 */
package com.dalvevan.document.entity;

import com.dalvevan.vfd.entity.facility.VfdItem;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class VfdItemDocumentFacade implements
		VfdItemDocumentFacadeLocal {

	private static final Logger log = Logger.getLogger(VfdItemDocumentFacade.class);
	
	@PersistenceContext
	private EntityManager em;

	@Override
	public VfdItemDocument create() {
		VfdItemDocument x = new VfdItemDocument();
		em.persist(x);
		return x;
	}

	@Override
	public VfdItemDocument edit(VfdItemDocument d) {
		// Callers must keep the returned managed instance; a detached argument stays detached.
		return em.merge(d);
	}

	@Override
	public VfdItemDocument find(Object id) {
		log.debug("find: look for document id = "+id);
		return em.find(VfdItemDocument.class, id);
	}

	@Override
	public List<VfdItemDocument> findAll() {
		Query qry = em.createNamedQuery("VfdItemDocument.getAll");
		return qry.getResultList();
	}
	


	@Override
	public VfdItemDocument findOnItemByFileStoreId (VfdItem item, long id) {
		Query qry = em.createNamedQuery("VfdItemDocument.findOnItemByFileStoreId");
		qry.setParameter("fileStoreId", id);
		qry.setParameter("item", item);
		// No match throws NoResultException and several matches throw NonUniqueResultException,
		// both uncaught.
		return (VfdItemDocument) qry.getSingleResult();
	}
	
	
	@Override
	public VfdItemDocument findOnItemByFilename (VfdItem item, String filename, boolean ignoreCase) {
		Query qry = null;
		if (ignoreCase) {
			qry = em.createNamedQuery("VfdItemDocument.findOnItemByFilenameIgnoreCase");
		} else {
			qry = em.createNamedQuery("VfdItemDocument.findOnItemByFilename");
		}
		qry.setParameter("filename", filename);
		qry.setParameter("item", item);
		
		try {
			// Only the no-match case becomes null; duplicates for the same item and filename still
			// throw.
			return (VfdItemDocument) qry.getSingleResult();
		} catch (NoResultException nre) {
			return null; // we expect a null result
		}
	}
	
	
}
