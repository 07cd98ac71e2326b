package com.dalvevan.vnd;

import java.util.Set;

import javax.ejb.Local;

@Local
public interface QueryManagerLocal {

    /**
     * @return null if entities from the named relationship cannot be found
     *         directly by a QueryFacade
     */
    BoundMethod getFindByRelationshipMethod(Class parentClass, String relationshipName);

    /**
     * Looks up the exact class only, with no supertype matching; null if no facade registered it.
     */
    BoundMethod getFindAllMethod(Class entityClass);

    Set<Class> listFindableTypes();

    Set<Class> listEntitiesSupportedForApplyCriteria();

    Set<String> listRelationships(Class entityType);

    Set<String> listFieldsSupportedForApplyCriteria(Class entityType);

    /**
     * Null when no facade supports the class or any of its supertypes.
     */
    QueryFacade getQueryFacadeFor(Class detachedEntityClass);
}
