package com.dalvevan.api.vnd.query;

import com.dalvevan.api.dto.DetachedEntity;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The result of a {@link Query}: the root entities found, and for each entity the entities
 * related to it through each relationship a sub-query followed.
 */
public class FindResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Set<DetachedEntity> rootEntities = new LinkedHashSet<DetachedEntity>();
    private final Map<DetachedEntity, Map<String, Set<DetachedEntity>>> relatedEntities =
            new HashMap<DetachedEntity, Map<String, Set<DetachedEntity>>>();

    public void addRootEntity(DetachedEntity entity) {
        rootEntities.add(entity);
    }

    /**
     * Records the entities related to parent through the relationship, adding to any recorded
     * before.
     */
    public void addRelatedEntities(DetachedEntity parent, String relationship, Set<DetachedEntity> entities) {
        Map<String, Set<DetachedEntity>> byRelationship = relatedEntities.get(parent);
        if (byRelationship == null) {
            byRelationship = new HashMap<String, Set<DetachedEntity>>();
            relatedEntities.put(parent, byRelationship);
        }
        Set<DetachedEntity> set = byRelationship.get(relationship);
        if (set == null) {
            set = new LinkedHashSet<DetachedEntity>();
            byRelationship.put(relationship, set);
        }
        set.addAll(entities);
    }

    public Set<DetachedEntity> getRootEntities() {
        return rootEntities;
    }

    /**
     * The entities related to parent through the relationship; empty if none were recorded.
     */
    public Set<DetachedEntity> getRelatedEntities(DetachedEntity parent, String relationship) {
        Map<String, Set<DetachedEntity>> byRelationship = relatedEntities.get(parent);
        if (byRelationship == null || !byRelationship.containsKey(relationship)) {
            return Collections.emptySet();
        }
        return byRelationship.get(relationship);
    }
}
