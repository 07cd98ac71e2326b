/*
 * Exposes an image library service that combines find operations with create, read, update and
 * delete for library images and their folders. The find and listing methods only pass through to
 * the injected FindApiLocal, so their behaviour is FindApiImpl's. Reads, creates and updates go
 * through the image and folder facades by numeric id, while deletes go through the injected edb
 * bean by the entity's key. UnsecuredApiInterceptor is declared for the class, so it wraps every
 * business method here.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.ImageLibraryApiLocal;
import com.dalvevan.api.vfd.ImageLibraryApiRemote;
import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImage;
import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImageFolder;
import com.dalvevan.api.vnd.FindApiLocal;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.vfd.entity.facility.LibraryImageFolder;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.entity.facility.LibraryImageFacadeLocal;
import com.dalvevan.vnd.entity.facility.LibraryImageFolderFacadeLocal;

import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless(name = "ImageLibraryApi", mappedName = "com.dalvevan.api.vfd.ImageLibraryApiRemote")
@Interceptors({UnsecuredApiInterceptor.class})
public class ImageLibraryApiImpl implements ImageLibraryApiLocal, ImageLibraryApiRemote {

    @EJB
    private FindApiLocal findApi;
    @EJB
    private LibraryImageFacadeLocal libraryImageFacade;
    @EJB
    private LibraryImageFolderFacadeLocal libraryImageFolderFacade;
    @EJB
    private ElementDesignerLocal edb;

    @Override
    public FindResult find(Class<? extends DetachedEntity> entityType) {
        return findApi.find(entityType);
    }

    @Override
    public FindResult find(Query query) {
        return findApi.find(query);
    }

    @Override
    public FindResult find(DetachedEntity parent, Query query) {
        return findApi.find(parent, query);
    }

    @Override
    public Set<Class> listFindableTypes() {
        return findApi.listFindableTypes();
    }

    @Override
    public Set<String> listRelationships(Class entityType) {
        return findApi.listRelationships(entityType);
    }

    @Override
    public Set<String> listFieldsSupportedForApplyCriteria(Class entityType) {
        return findApi.listFieldsSupportedForApplyCriteria(entityType);
    }

    @Override
    public Set<Class> listEntitiesSupportedForApplyCriteria() {
        return findApi.listEntitiesSupportedForApplyCriteria();
    }

    @Override
    public Object getProperty(DetachedEntity entity, String name) {
        return findApi.getProperty(entity, name);
    }

    @Override
    public void deleteLibraryImage(DetachedLibraryImage image) {
        // Deletes use the entity's key instead of its numeric id, unlike the get and update
        // methods.
        edb.deleteElement(image.getKey());
    }

    @Override
    public void deleteLibraryImageFolder(DetachedLibraryImageFolder folder) {
        edb.deleteElement(folder.getKey());
    }

    @Override
    public DetachedLibraryImage getLibraryImage(long id) {
        return libraryImageFacade.find(id);
    }

    @Override
    public DetachedLibraryImageFolder getLibraryImageFolder(long id) {
        return libraryImageFolderFacade.find(id);
    }

    @Override
    public void updateLibraryImage(DetachedLibraryImage image) throws VndPersistenceException {
        try {
            // The stored image is looked up by the detached image's id, and the detached values
            // are then applied to it with with(image).
            libraryImageFacade.find(image.getId()).with(image);
        } catch (Exception e) {
            // Any exception from the lookup or the apply is wrapped in the checked
            // VndPersistenceException, which keeps the original as its cause.
            throw new VndPersistenceException("Updating LibraryImage failed.", e);
        }
    }

    @Override
    public void updateLibraryImageFolder(DetachedLibraryImageFolder folder) throws VndPersistenceException {
        try {
            libraryImageFolderFacade.find(folder.getId()).with(folder);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating LibraryImageFolder failed.", e);
        }
    }

    @Override
    public DetachedLibraryImage createLibraryImage(String name) {
        // The name is set by chaining with(name) onto the instance that create() returns.
        return libraryImageFacade.create().with(name);
    }

    @Override
    public DetachedLibraryImage createLibraryImage(String name, DetachedLibraryImageFolder parentFolder) {
        // Only the given folder's id is used: the stored folder is looked up again and then linked
        // as the parent of the new image.
        LibraryImageFolder parent = libraryImageFolderFacade.find(parentFolder.getId());
        return libraryImageFacade.create().with(name).with(parent);
    }

    @Override
    public DetachedLibraryImageFolder createLibraryImageFolder(String name) {
        return libraryImageFolderFacade.create().with(name);
    }

    @Override
    public DetachedLibraryImageFolder createLibraryImageFolder(String name, DetachedLibraryImageFolder parentFolder) {
        LibraryImageFolder parent = libraryImageFolderFacade.find(parentFolder.getId());
        // Same pattern as the image case: the parent is looked up by id, then the name and parent
        // are applied in turn to the newly created folder.
        return libraryImageFolderFacade.create().with(name).with(parent);
    }
}
