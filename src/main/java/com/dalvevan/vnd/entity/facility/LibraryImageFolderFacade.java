/*
 * Stateless EJB giving persistence access to LibraryImageFolder entities through a
 * container-injected EntityManager. New folders are persisted empty and returned, edits are
 * merged, single lookups go by primary key, and the two list methods each run a named query with
 * no parameters.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.facility.LibraryImageFolder;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class LibraryImageFolderFacade implements LibraryImageFolderFacadeLocal {

	@PersistenceContext
	private EntityManager em;

	@Override
	public LibraryImageFolder create() {
		LibraryImageFolder folder = new LibraryImageFolder();
		em.persist(folder);
		return folder;
	}


	@Override
	public LibraryImageFolder edit(LibraryImageFolder folder) {
		// merge returns a managed copy, so callers should keep using the returned instance rather
		// than the argument they passed in.
		return em.merge(folder);
	}

	@Override
	public LibraryImageFolder find(Object id) {
		// Returns null when no folder has this key.
		return (LibraryImageFolder)em.find(LibraryImageFolder.class, id);
	}


	@Override
	public List<LibraryImageFolder> findAll() {
		Query qry = em.createNamedQuery("LibraryImageFolder.getAll");
		return qry.getResultList();
	}

	@Override
	public List<LibraryImageFolder> findRootFolders() {
		Query qry = em.createNamedQuery("LibraryImageFolder.getRootFolders");
		return qry.getResultList();
	}

}
