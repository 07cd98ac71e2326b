/*
 * Declares in-JVM operations on shared-object references and entity queries. They are the same
 * operations as SecuredSharedObjectApiRemote, minus the token parameter and
 * NrmAuthenticationException. The query and listing methods come first and declare no checked
 * exception. The reference create, update and delete methods declare VndPersistenceException.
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
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.Set;

import javax.ejb.Local;

/**
 * Local view of the shared-object API bean: references from other systems to VfdItems,
 * CloudElements and ports.
 */
@Local
public interface SharedObjectApiLocal {

    /**
     * find is overloaded three ways: by entity type, by Query, and by Query under a detached
     * parent.
     */
    FindResult find(Class<? extends DetachedEntity> entityType);

    FindResult find(Query query);

    FindResult find(DetachedEntity detachedParent, Query subquery);

    Set<Class> listFindableTypes();

    Set<String> listRelationships(Class entityType);

    Set<String> listFieldsSupportedForApplyCriteria(Class entityType);

    Set<Class> listEntitiesSupportedForApplyCriteria();

    /**
     * Returns Object, so callers cast it to the type the named property holds.
     */
    Object getProperty(DetachedEntity entity, String propertyName);

    /**
     * The overload is picked at compile time from the static type of the target argument. The port
     * form needs both the device and its port description.
     */
    DetachedSharedObjectVfdItemReference createSharedObjectReference(String referrer, String globalId,
            DetachedVfdItem detachedItem) throws VndPersistenceException;

    DetachedSharedObjCloudElementReference createSharedObjectReference(String referrer, String globalId,
            DetachedCloudElement detachedElement) throws VndPersistenceException;

    DetachedSharedObjectPortReference createSharedObjectReference(String referrer, String globalId,
            DetachedDevice detachedDevice, DetachedPortDescription detachedPortDescription)
            throws VndPersistenceException;

    /**
     * Takes the common reference supertype, so it covers all three kinds that the create overloads
     * return.
     */
    void deleteSharedObjectReference(DetachedSharedObjectReference detachedReference)
            throws VndPersistenceException;

    void updateSharedObjectReference(DetachedSharedObjectReference detachedReference)
            throws VndPersistenceException;
}
