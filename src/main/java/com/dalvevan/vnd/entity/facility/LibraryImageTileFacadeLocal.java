/*
 * Local EJB view of the tile facade, adding position lookup, batch removal and a mid-transaction
 * flush to the usual create, edit and find operations.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.facility.LibraryImage;
import com.dalvevan.vfd.entity.facility.LibraryImageTile;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface LibraryImageTileFacadeLocal extends KeyedFacade {

	LibraryImageTile create();
	LibraryImageTile edit(LibraryImageTile e);
	LibraryImageTile find(Object tileId);
	List<LibraryImageTile> findAll();

	void commitTransaction();
	/**
	 * Returns null when the image has no tile at that row and column.
	 */
	LibraryImageTile findByRowCol(LibraryImage img, long row, long col);
	void remove(Set<LibraryImageTile> tilesToRemove);

}
