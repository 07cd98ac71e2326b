/*
 * Stateless EJB that creates, merges, looks up and removes LibraryImageTile entities. Tiles are
 * located either by primary key or by their image plus a row and column position.
 * commitTransaction lets a caller push pending tile changes to the database partway through a
 * transaction.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.facility.LibraryImage;
import com.dalvevan.vfd.entity.facility.LibraryImageTile;

import java.util.List;
import java.util.Set;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class LibraryImageTileFacade implements LibraryImageTileFacadeLocal {

	@PersistenceContext
	private EntityManager em;

	@Override
	public LibraryImageTile create() {
		LibraryImageTile tile = new LibraryImageTile();
		em.persist(tile);
		return tile;
	}

	@Override
	public LibraryImageTile edit(LibraryImageTile tile) {
		return em.merge(tile);
	}

	@Override
	public LibraryImageTile find(Object tileId) {
		return (LibraryImageTile)em.find(LibraryImageTile.class, tileId);
	}

	@Override
	public List<LibraryImageTile> findAll() {
		Query qry = em.createNamedQuery("LibraryImageTile.getAll");
		return qry.getResultList();
	}

	@Override
	public void commitTransaction() {
		// Joins the active JTA transaction, then flush writes pending inserts, updates and
		// removals without ending the transaction, so database errors show up here rather than at
		// commit.
		em.joinTransaction();
		em.flush();
	}

	@Override
	public LibraryImageTile findByRowCol(LibraryImage img, long row,
			long col) {
		Query q = em.createNamedQuery("LibraryImageTile.findByRowCol");
		q.setParameter("image", img);
		q.setParameter("rowNum", row);
		q.setParameter("colNum", col);

		@SuppressWarnings("unchecked")
		List<LibraryImageTile> tiles = (List<LibraryImageTile>)q.getResultList();

		// No match gives null; if several tiles share the same image, row and column, the first in
		// query order is returned.
		if (tiles.isEmpty()) {
			return null;
		}

		return tiles.get(0);
	}

	@Override
	public void remove(Set<LibraryImageTile> tilesToRemove) {
		// Each tile must be managed by this persistence context, because em.remove rejects
		// detached entities with IllegalArgumentException.
		for(LibraryImageTile tile : tilesToRemove) {
			em.remove(tile);
		}
	}

}
