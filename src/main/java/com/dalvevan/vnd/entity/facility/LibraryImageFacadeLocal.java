/*
 * Local EJB view of the library image facade. It offers create, merge, find and list, root and
 * folder-scoped name searches, and a flush call that writes pending changes within the current
 * transaction.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.facility.LibraryImage;
import com.dalvevan.vfd.entity.facility.LibraryImageFolder;

import java.util.List;

import javax.ejb.Local;

@Local
public interface LibraryImageFacadeLocal extends KeyedFacade {
     LibraryImage create();

     LibraryImage edit(LibraryImage image);

     LibraryImage find(Object id);

     List<LibraryImage> findAll();

     List<LibraryImage> findRootImages();

     void commitTransaction();
     
     List<LibraryImage> findByName(String name, int maxItems, boolean ignoreCase);

     /**
      * Passing null as the folder searches root-level images.
      */
     List<LibraryImage> findByNameInFolder(LibraryImageFolder folder, String name, int maxItems, boolean ignoreCase);
}
