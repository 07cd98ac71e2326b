/*
 * Local EJB view that callers use to reach the folder persistence operations, alongside the
 * KeyedFacade contract it inherits.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.facility.LibraryImageFolder;

import java.util.List;

import javax.ejb.Local;

@Local
public interface LibraryImageFolderFacadeLocal extends KeyedFacade {

	LibraryImageFolder create();
	LibraryImageFolder edit(LibraryImageFolder folder);
	LibraryImageFolder find(Object id);
	List<LibraryImageFolder> findAll();
	List<LibraryImageFolder> findRootFolders();
}
