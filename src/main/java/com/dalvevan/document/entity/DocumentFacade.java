/*
 * Stateless EJB that merges, finds and lists Document entities through JPA, with an optional cap
 * on filename matches. Creation always throws UnsupportedOperationException.
 */
package com.dalvevan.document.entity;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class DocumentFacade implements DocumentFacadeLocal {

	private static final Logger log = Logger.getLogger(DocumentFacade.class);
	
	@PersistenceContext
	private EntityManager em;

	@Override
	public Document create() {
		throw new UnsupportedOperationException("Document is an abstract class, and cannot be created.");
	}

	@Override
	public Document edit(Document d) {
		return em.merge(d);
	}

	@Override
	public Document find(Object id) {
		log.debug("find: look for document id = "+id);
		// em.find returns null when no Document has this id.
		return em.find(Document.class, id);
	}

	@Override
	public List<Document> findAll() {
		Query qry = em.createNamedQuery("Document.getAll");
		return qry.getResultList();
	}
	

	@Override
	public List<Document> findByFilename(String filename, int limit, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("Document.findByFilenameIgnoreCase");
		} else {
			q = em.createNamedQuery("Document.findByFilename");
		}
		// A limit of zero or below leaves the result uncapped. For example, limit 5 returns at
		// most 5 matches, while limit 0 returns every match.
		if (limit > 0) {
			q.setMaxResults(limit);
		}
		q.setParameter("filename", filename);
		List<Document> documents = q.getResultList();
		return documents;
	}
	


}
