/*
 * Declares the cross-JVM EJB business view of the image library, with the same operations and
 * signatures as the local view. It covers finds, schema listings, property reads, and image and
 * folder create, get, update and delete. As a @Remote view, arguments and results are serialized,
 * so edits to a returned image or folder are not seen by the bean unless the object is passed back
 * in a later call.
 */
package com.dalvevan.api.vfd;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImage;
import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImageFolder;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote view of the image library API bean: library images and their folders.
 */
@Remote
public interface ImageLibraryApiRemote {

    FindResult find(Class<? extends DetachedEntity> entityType);

    FindResult find(Query query);

    FindResult find(DetachedEntity parent, Query query);

    Set<Class> listFindableTypes();

    Set<String> listRelationships(Class entityType);

    Set<String> listFieldsSupportedForApplyCriteria(Class entityType);

    Set<Class> listEntitiesSupportedForApplyCriteria();

    Object getProperty(DetachedEntity entity, String name);

    void deleteLibraryImage(DetachedLibraryImage image);

    void deleteLibraryImageFolder(DetachedLibraryImageFolder folder);

    DetachedLibraryImage getLibraryImage(long id);

    DetachedLibraryImageFolder getLibraryImageFolder(long id);

    /**
     * Only the update methods declare VndPersistenceException; every other method in this view
     * declares no checked exception.
     */
    void updateLibraryImage(DetachedLibraryImage image) throws VndPersistenceException;

    void updateLibraryImageFolder(DetachedLibraryImageFolder folder) throws VndPersistenceException;

    DetachedLibraryImage createLibraryImage(String name);

    /**
     * Creates the image inside the given folder; the overload above takes a name only and no
     * folder.
     */
    DetachedLibraryImage createLibraryImage(String name, DetachedLibraryImageFolder parentFolder);

    DetachedLibraryImageFolder createLibraryImageFolder(String name);

    DetachedLibraryImageFolder createLibraryImageFolder(String name, DetachedLibraryImageFolder parentFolder);
}
