/*
 * Declares the remote operations on shared-object references and on entity queries that are
 * checked against a token. These cover three creation overloads, update and delete of a reference,
 * three find overloads, listings of types, relationships and criteria fields, and property reads.
 * Each method takes the token, here called nrmAuthToken, as its first parameter and declares
 * NrmAuthenticationException. The create, update and delete methods also declare
 * VndPersistenceException, while the query methods declare nothing else.
 */
package com.dalvevan.api.shared;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjCloudElementReference;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectPortReference;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectReference;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectVfdItemReference;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.Set;

import javax.ejb.Remote;

/**
 * Token-secured remote view of the shared-object API: each method takes the session token first
 * and forwards to SharedObjectApiLocal.
 */
@Remote
public interface SecuredSharedObjectApiRemote {

    /**
     * The three createSharedObjectReference overloads are chosen at compile time from the static
     * type of the target: a DetachedVfdItem, a DetachedCloudElement, or a DetachedDevice together
     * with a DetachedPortDescription. Each returns the matching reference subtype.
     */
    DetachedSharedObjectVfdItemReference createSharedObjectReference(String nrmAuthToken, String referrer,
            String globalId, DetachedVfdItem detachedItem)
            throws NrmAuthenticationException, VndPersistenceException;

    DetachedSharedObjCloudElementReference createSharedObjectReference(String nrmAuthToken, String referrer,
            String globalId, DetachedCloudElement detachedElement)
            throws NrmAuthenticationException, VndPersistenceException;

    DetachedSharedObjectPortReference createSharedObjectReference(String nrmAuthToken, String referrer,
            String globalId, DetachedDevice detachedDevice, DetachedPortDescription detachedPortDescription)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Delete and update take the common DetachedSharedObjectReference type, so one method serves
     * all three kinds of reference.
     */
    void deleteSharedObjectReference(String nrmAuthToken, DetachedSharedObjectReference detachedReference)
            throws NrmAuthenticationException, VndPersistenceException;

    void updateSharedObjectReference(String nrmAuthToken, DetachedSharedObjectReference detachedReference)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Finds by entity type. The other two overloads take a Query, optionally scoped under a
     * detached parent that comes before the subquery.
     */
    FindResult find(String nrmAuthToken, Class<? extends DetachedEntity> entityType)
            throws NrmAuthenticationException;

    FindResult find(String nrmAuthToken, Query query) throws NrmAuthenticationException;

    FindResult find(String nrmAuthToken, DetachedEntity detachedParent, Query subquery)
            throws NrmAuthenticationException;

    /**
     * Returns raw Class objects. listRelationships and listFieldsSupportedForApplyCriteria each
     * take one such Class and return names as strings.
     */
    Set<Class> listFindableTypes(String nrmAuthToken) throws NrmAuthenticationException;

    Set<String> listRelationships(String nrmAuthToken, Class entityType) throws NrmAuthenticationException;

    Set<String> listFieldsSupportedForApplyCriteria(String nrmAuthToken, Class entityType)
            throws NrmAuthenticationException;

    Set<Class> listEntitiesSupportedForApplyCriteria(String nrmAuthToken) throws NrmAuthenticationException;

    /**
     * The result is typed Object, so the caller casts it to the property's type.
     */
    Object getProperty(String nrmAuthToken, DetachedEntity entity, String propertyName)
            throws NrmAuthenticationException;
}
