/*
 * Declares remote operations on classifications whose signatures match SecurityApiLocal member for
 * member. Only create and update declare VndPersistenceException, and no method takes a token.
 */
package com.dalvevan.api.security;

import com.dalvevan.api.security.dto.DetachedClassification;
import com.dalvevan.api.security.dto.DetachedSecurityObject;
import com.dalvevan.api.vnd.exception.VndPersistenceException;

import java.util.List;

import javax.ejb.Remote;

/**
 * Remote view of the security API bean: classifications and their assignment to security objects.
 */
@Remote
public interface SecurityApiRemote {

    DetachedClassification createClassification(String name) throws VndPersistenceException;

    void deleteClassification(DetachedClassification classification);

    void updateClassification(DetachedClassification classification) throws VndPersistenceException;

    /**
     * A classification is named by string when it is assigned to or removed from a security
     * object. Deletion and update take the detached classification.
     */
    void addClassificationToSecurityObject(DetachedSecurityObject so, String classificationName);

    void removeClassificationFromSecurityObject(DetachedSecurityObject so, String classificationName);

    List<String> getClassificationNames(DetachedSecurityObject so);
}
