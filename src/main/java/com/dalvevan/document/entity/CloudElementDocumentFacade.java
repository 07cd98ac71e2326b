/*
 * Stateless EJB that creates, merges, finds and lists CloudElementDocument entities through the
 * container-injected JPA EntityManager. It also offers two single-row lookups scoped to one
 * CloudElement, each a named query with its parameters bound here. The by-filename lookup turns an
 * empty result into null. The by-file-store-id lookup lets JPA's exceptions reach the caller.
 */
package com.dalvevan.document.entity;

import com.dalvevan.vnd.entity.cloud.CloudElement;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class CloudElementDocumentFacade implements
		CloudElementDocumentFacadeLocal {

	private static final Logger log = Logger.getLogger(CloudElementDocumentFacade.class);
	
	@PersistenceContext
	private EntityManager em;

	@Override
	public CloudElementDocument create() {
		// The entity is persisted empty and returned managed, so setter calls on it later in the
		// same transaction are tracked by JPA.
		CloudElementDocument x = new CloudElementDocument();
		em.persist(x);
		return x;
	}

	@Override
	public CloudElementDocument edit(CloudElementDocument d) {
		// Use the returned object: merge hands back the managed instance and does not attach a
		// detached argument.
		return em.merge(d);
	}

	@Override
	public CloudElementDocument find(Object id) {
		log.debug("find: look for document id = "+id);
		return em.find(CloudElementDocument.class, id);
	}

	@Override
	public List<CloudElementDocument> findAll() {
		Query qry = em.createNamedQuery("CloudElementDocument.getAll");
		return qry.getResultList();
	}
	


	@Override
	public CloudElementDocument findOnElementByFileStoreId (CloudElement element, long id) {
		Query qry = em.createNamedQuery("CloudElementDocument.findOnElementByFileStoreId");
		qry.setParameter("fileStoreId", id);
		qry.setParameter("element", element);
		// getSingleResult throws NoResultException when nothing matches and
		// NonUniqueResultException when several rows match; neither is caught here.
		return (CloudElementDocument) qry.getSingleResult();
	}
	
	
	@Override
	public CloudElementDocument findOnElementByFilename (CloudElement element, String filename, boolean ignoreCase) {
		Query qry = null;
		if (ignoreCase) {
			qry = em.createNamedQuery("CloudElementDocument.findOnElementByFilenameIgnoreCase");
		} else {
			qry = em.createNamedQuery("CloudElementDocument.findOnElementByFilename");
		}
		qry.setParameter("filename", filename);
		qry.setParameter("element", element);
		
		try {
			// Only the no-match case becomes null; two rows for the same element and filename
			// still throw NonUniqueResultException.
			return (CloudElementDocument) qry.getSingleResult();
		} catch (NoResultException nre) {
			return null; // we expect a null result
		}
	}
	
	
}
