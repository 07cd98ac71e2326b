/*
 * Declares the EJB remote contract for managing library images and image folders and for querying
 * entities, where every method takes a session token as its first argument and may fail with
 * NrmAuthenticationException. Clients create, fetch, update and delete images and folders through
 * detached DTOs, and can place a new image or folder under a parent folder through the overloads
 * that take one. The find and list methods return FindResult values or sets of classes and names,
 * taking a class, a Query, or an entity together with a Query.
 */
package com.dalvevan.api.vfd;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImage;
import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImageFolder;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.Set;

import javax.ejb.Remote;

/**
 * Token-secured remote view of the image library API: each method takes the session token first
 * and forwards to ImageLibraryApiLocal.
 */
@Remote
public interface SecuredImageLibraryApiRemote {

    void deleteLibraryImage(String nrmAuthToken, DetachedLibraryImage image)
            throws NrmAuthenticationException;

    void deleteLibraryImageFolder(String nrmAuthToken, DetachedLibraryImageFolder folder)
            throws NrmAuthenticationException;

    DetachedLibraryImage getLibraryImage(String nrmAuthToken, long id) throws NrmAuthenticationException;

    DetachedLibraryImageFolder getLibraryImageFolder(String nrmAuthToken, long id)
            throws NrmAuthenticationException;

    /**
     * Only the two update methods also declare VndPersistenceException, so callers that save edits
     * must handle a persistence failure that the create, get and delete methods do not declare.
     */
    void updateLibraryImage(String nrmAuthToken, DetachedLibraryImage image)
            throws NrmAuthenticationException, VndPersistenceException;

    void updateLibraryImageFolder(String nrmAuthToken, DetachedLibraryImageFolder folder)
            throws NrmAuthenticationException, VndPersistenceException;

    DetachedLibraryImage createLibraryImage(String nrmAuthToken, String name)
            throws NrmAuthenticationException;

    /**
     * Same as the name-only form but also takes the parent folder the new image is created under.
     */
    DetachedLibraryImage createLibraryImage(String nrmAuthToken, String name,
            DetachedLibraryImageFolder parent) throws NrmAuthenticationException;

    DetachedLibraryImageFolder createLibraryImageFolder(String nrmAuthToken, String name)
            throws NrmAuthenticationException;

    DetachedLibraryImageFolder createLibraryImageFolder(String nrmAuthToken, String name,
            DetachedLibraryImageFolder parent) throws NrmAuthenticationException;

    FindResult find(String nrmAuthToken, Class<? extends DetachedEntity> clazz)
            throws NrmAuthenticationException;

    FindResult find(String nrmAuthToken, Query query) throws NrmAuthenticationException;

    FindResult find(String nrmAuthToken, DetachedEntity detachedEntity, Query query)
            throws NrmAuthenticationException;

    Set<Class> listFindableTypes(String nrmAuthToken) throws NrmAuthenticationException;

    Set<String> listRelationships(String nrmAuthToken, Class clazz) throws NrmAuthenticationException;

    Set<String> listFieldsSupportedForApplyCriteria(String nrmAuthToken, Class entityClass)
            throws NrmAuthenticationException;

    Set<Class> listEntitiesSupportedForApplyCriteria(String nrmAuthToken) throws NrmAuthenticationException;

    /**
     * Returns a plain Object, so callers must cast the value of the named attribute themselves.
     */
    Object getProperty(String nrmAuthToken, DetachedEntity object, String attributeName)
            throws NrmAuthenticationException;
}
