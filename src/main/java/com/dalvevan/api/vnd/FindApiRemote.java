/*
 * Remote counterpart of FindApiLocal with the same eight signatures, so a client can switch views
 * without changing its calls.
 */
package com.dalvevan.api.vnd;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote view of the generic find API: runs queries over the entity graph.
 */
@Remote
public interface FindApiRemote {

    FindResult find(Class<? extends DetachedEntity> entityType);

    FindResult find(Query query);

    FindResult find(DetachedEntity parent, Query query);

    /**
     * Reads one property of an entity by name and returns it untyped, so callers must cast the
     * result.
     */
    Object getProperty(DetachedEntity entity, String name);

    Set<Class> listFindableTypes();

    Set<String> listRelationships(Class entityType);

    Set<String> listFieldsSupportedForApplyCriteria(Class entityType);

    Set<Class> listEntitiesSupportedForApplyCriteria();
}
