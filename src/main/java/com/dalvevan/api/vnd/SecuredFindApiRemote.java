/*
 * Declares a remote find interface whose eight methods all take a session token first and declare
 * NrmAuthenticationException, so every lookup, type listing and property read is made for an
 * authenticated caller.
 */
package com.dalvevan.api.vnd;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote view of the generic find API for callers authenticated by a session token.
 */
@Remote
public interface SecuredFindApiRemote {

    /**
     * There are three find overloads: by entity class, by query, or by query applied under a given
     * detached entity.
     */
    FindResult find(String nrmAuthToken, Class<? extends DetachedEntity> clazz) throws NrmAuthenticationException;

    FindResult find(String nrmAuthToken, Query query) throws NrmAuthenticationException;

    FindResult find(String nrmAuthToken, DetachedEntity detachedEntity, Query query) throws NrmAuthenticationException;

    Set<Class> listFindableTypes(String nrmAuthToken) throws NrmAuthenticationException;

    Set<String> listRelationships(String nrmAuthToken, Class clazz) throws NrmAuthenticationException;

    Set<String> listFieldsSupportedForApplyCriteria(String nrmAuthToken, Class entityClass) throws NrmAuthenticationException;

    Set<Class> listEntitiesSupportedForApplyCriteria(String nrmAuthToken) throws NrmAuthenticationException;

    /**
     * Names the attribute by a plain string and returns Object, so the caller must cast the
     * result.
     */
    Object getProperty(String nrmAuthToken, DetachedEntity object, String attributeName) throws NrmAuthenticationException;
}
