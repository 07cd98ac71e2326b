/*
 * Declares the remote operations on classifications that are checked against a session token:
 * create, update and delete one, and add, remove or list the classification names of a security
 * object. Every method takes the token first and declares NrmAuthenticationException. Only create
 * and update also declare VndPersistenceException.
 */
package com.dalvevan.api.security;

import com.dalvevan.api.security.dto.DetachedClassification;
import com.dalvevan.api.security.dto.DetachedSecurityObject;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;

import java.util.List;

import javax.ejb.Remote;

/**
 * Token-secured remote view of the security API: each method takes the session token first and
 * forwards to SecurityApiLocal.
 */
@Remote
public interface SecuredSecurityApiRemote {

    /**
     * Returns the new classification as a detached object, which is the type that update and
     * delete take.
     */
    DetachedClassification createClassification(String token, String name)
            throws NrmAuthenticationException, VndPersistenceException;

    void deleteClassification(String token, DetachedClassification classification)
            throws NrmAuthenticationException;

    void updateClassification(String token, DetachedClassification classification)
            throws NrmAuthenticationException, VndPersistenceException;

    /**
     * Here the classification is named by a string, while update and delete take the
     * DetachedClassification itself.
     */
    void addClassificationToSecurityObject(String token, DetachedSecurityObject so, String classificationName)
            throws NrmAuthenticationException;

    void removeClassificationFromSecurityObject(String token, DetachedSecurityObject so,
            String classificationName) throws NrmAuthenticationException;

    List<String> getClassificationNames(String token, DetachedSecurityObject so)
            throws NrmAuthenticationException;
}
