package com.dalvevan.vnd;

import com.dalvevan.api.dto.DetachedEntity;

import java.util.Map;
import java.util.Set;

/**
 * Query relationships and apply-criteria metadata exposed by a facade.
 */
public interface QueryFacade {

    public Map<BoundRelationship, BoundMethod> getQueryRelationships();

    public Map<Class,BoundMethod> getFindAllRelationships();

    /**
     * Gets the set of entity types supported for apply criteria.
     */
    public Set<Class> getTypesSupportedForApplyCriteria();

    /**
     * Gets the set of fields of the given type supported for apply criteria.
     */
    public Set<String> getFieldsSupportedForApplyCriteria(Class<? extends DetachedEntity> clazz);

    /**
     * Returns the value of the named property of entity for apply criteria.
     */
    public Object getPropertyForApplyCriteria(DetachedEntity entity, String property);


}
