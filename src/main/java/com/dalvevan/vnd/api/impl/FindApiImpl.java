/*
 * Answers entity searches described by Query trees by fetching roots or related entities through
 * methods looked up in QueryManagerLocal, filtering them with each query's Match criteria, and
 * recording them in a FindResult. The find overloads create the result and hand it to rootSearch,
 * or straight to subSearch when a parent entity is given. Each level filters its entities and then
 * recurses depth-first into the sub-queries of every surviving entity, so one FindResult gathers
 * the whole tree. getProperty is the hook through which criteria read entity values, either from
 * MixinData directly or through the type's QueryFacade.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vnd.FindApiLocal;
import com.dalvevan.api.vnd.FindApiRemote;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Match;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.vnd.BoundMethod;
import com.dalvevan.vnd.QueryFacade;
import com.dalvevan.vnd.QueryManagerLocal;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless(name = "FindApi", mappedName = "com.dalvevan.api.vnd.FindApiRemote")
public class FindApiImpl implements FindApiLocal, FindApiRemote {

    private static final Logger log = Logger.getLogger(FindApiImpl.class);

    @EJB
    QueryManagerLocal queryManager;

    @Override
    public FindResult find(Class<? extends DetachedEntity> entityType) {
        // Wraps the bare type in a Query and delegates, so this overload shares the root search
        // and exception logging of find(Query).
        return this.find(Query.find(entityType));
    }

    @Override
    public FindResult find(Query query) {
        // The result is created before the search because rootSearch fills it in place rather than
        // returning one.
        FindResult fr = null;
        try {
            fr = new FindResult();
            rootSearch(query, fr);
            return fr;
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public FindResult find(DetachedEntity parent, Query query) {
        // The given parent is recorded as the only root without being fetched or checked against
        // criteria; only its related entities are searched and filtered.
        FindResult fr = new FindResult();
        fr.addRootEntity(parent);
        subSearch(parent, query, fr);
        return fr;
    }

    /**
     * Filter the given list of entities, using the given Criteria.
     *
     * @param entities
     * @param criteria
     * @return Set of entities that pass the filter
     */
    private Set<DetachedEntity> filter(Set<DetachedEntity> entities, Match criteria) {
        // Always returns a new set, so the caller's set is never changed; with null criteria it is
        // a plain copy.
        Set<DetachedEntity> set = new HashSet<DetachedEntity>();
        if (criteria == null) {
            set.addAll(entities);
        } else {
            log.debug("filter(" + criteria + ")");
            for (DetachedEntity entity : entities) {
                QueryFacade qFacade = queryManager.getQueryFacadeFor(entity.getClass());
                // Entities with no QueryFacade are dropped with a warning, except MixinData, which
                // getProperty can read without a facade.
                if (qFacade == null && !(entity instanceof MixinData)) {
                    log.warn("No QueryFacade found for " + entity.getClass().getCanonicalName());
                    continue;
                }
                // The criteria receive this service as their second argument along with the
                // entity.
                boolean include = criteria.applyCriteria(entity, this);
                if (include) {
                    set.add(entity);
                }
            }
        }
        return set;
    }

    private void subSearch(DetachedEntity parent, Query query, FindResult fr) {
        log.debug("subSearch(" + parent + "," + query + ")");
        Set<DetachedEntity> children = null;
        String relationship = query.getRelationship();
        // A dotted relationship is walked one step at a time; for example "ports.mixin:notes"
        // first gets the "ports" set from the parent, then calls the "mixin" method with "notes"
        // on each port.
        if (relationship.contains(".")) {
            String[] chain = relationship.split("\\.");
            // multi-step relationship
            children = new HashSet<DetachedEntity>();
            children.add(parent);
            // The walk stops early once a step yields no entities, leaving children empty rather
            // than null.
            for (int i = 0; !children.isEmpty() && i < chain.length; i++) {
                relationship = chain[i];
                log.debug("subSearch - " + relationship);
                String mixinLabel = "mixin:";
                String mixinName = null;
                if (relationship.startsWith(mixinLabel)) {
                    mixinName = relationship.substring(mixinLabel.length());
                    relationship = "mixin";
                }
                Set<DetachedEntity> newChildren = new HashSet<DetachedEntity>();
                BoundMethod method = null;
                Class<? extends DetachedEntity> childClass = null;
                for (DetachedEntity child : children) {
                    // The method lookup is reused while consecutive children share a class and
                    // repeated only when the class changes.
                    if (childClass == null || !childClass.equals(child.getClass())) {
                        childClass = child.getClass();
                        method = queryManager.getFindByRelationshipMethod(childClass, relationship);
                    }
                    // A child whose class lacks this relationship is skipped, so the others in the
                    // same step still contribute.
                    if (method == null) {
                        log.error("subSearch: no findByRelationship method on " + childClass.getSimpleName() + " for " + relationship);
                        continue;
                    }
                    try {
                        Set<DetachedEntity> set = null;
                        if (mixinName == null) {
                            set = (Set<DetachedEntity>) method.invoke(child);
                        } else {
                            set = (Set<DetachedEntity>) method.invoke(child, mixinName);
                        }
                        if (set != null) {
                            newChildren.addAll(set);
                        }
                    } catch (Exception ex) {
                        log.error("subSearch: got exception: " + ex.getMessage(), ex);
                    }
                }
                // Only the last step's entities remain, and they are recorded below under the full
                // dotted relationship string, not the last segment.
                children = newChildren;
            }
        } else if (relationship.equalsIgnoreCase("tracenodes") || relationship.equalsIgnoreCase("traceinterfaces")) {
            String linkType = query.getTraceLinkType();
            Long bandwidth = query.getTraceBandwidth();
            List<String> capabilities = query.getTraceCapabilities();
            String site = query.getTraceSite();
            Integer numberPaths = query.getTraceNumberPaths();
            // The lookup key is the relationship as the caller wrote it, although the branch was
            // picked case-insensitively.
            BoundMethod method = queryManager.getFindByRelationshipMethod(parent.getClass(), relationship);
            try {
                // The query's trace settings are passed by position, so this argument order has to
                // match the bound method's parameters.
                children = (Set<DetachedEntity>) method.invoke(parent, linkType, bandwidth, site, numberPaths, capabilities);
            } catch (Exception ex) {
                log.error("subSearch: got exception: " + ex.getMessage(), ex);
            }
        } else if (relationship.equalsIgnoreCase("tracenodesbytype")) {
            String linkType = query.getTraceLinkType();
            Long bandwidth = query.getTraceBandwidth();
            String nodeType = query.getNodeType();
            BoundMethod method = queryManager.getFindByRelationshipMethod(parent.getClass(), relationship);
            try {
                // Arguments are passed by position: link type, bandwidth, then node type.
                children = (Set<DetachedEntity>) method.invoke(parent, linkType, bandwidth, nodeType);
            } catch (Exception ex) {
                log.error("subSearch: got exception: " + ex.getMessage(), ex);
            }
        } else if (relationship.equalsIgnoreCase("vlannodes") || relationship.equalsIgnoreCase("vlaninterfaces")) {
            Integer vlanNumber = query.getVlanNumber();
            BoundMethod method = queryManager.getFindByRelationshipMethod(parent.getClass(), relationship);
            try {
                // The VLAN number from the query is the only argument.
                children = (Set<DetachedEntity>) method.invoke(parent, vlanNumber);
            } catch (Exception ex) {
                log.error("subSearch: got exception: " + ex.getMessage(), ex);
            }
        } else if (relationship.equalsIgnoreCase("switchDomainEndNodes")) {
            Integer numberPaths = query.getTraceNumberPaths();
            BoundMethod method = queryManager.getFindByRelationshipMethod(parent.getClass(), relationship);
            try {
                // The path count is reused from the query's trace settings.
                children = (Set<DetachedEntity>) method.invoke(parent, numberPaths);
            } catch (Exception ex) {
                log.error("subSearch: got exception: " + ex.getMessage(), ex);
            }
        } else if (relationship.equalsIgnoreCase("vlanEndNodes")) {
            Integer vlanNumber = query.getVlanNumber();
            Integer numberPaths = query.getTraceNumberPaths();
            BoundMethod method = queryManager.getFindByRelationshipMethod(parent.getClass(), relationship);
            try {
                // Arguments are passed by position: VLAN number, then path count.
                children = (Set<DetachedEntity>) method.invoke(parent, vlanNumber, numberPaths);
            } catch (Exception ex) {
                log.error("subSearch: got exception: " + ex.getMessage(), ex);
            }
        } else {
            String mixinLabel = "mixin:";
            String mixinName = null;
            // A "mixin:name" relationship is mapped to the generic "mixin" method, with the name
            // after the prefix passed as its argument.
            if (relationship.startsWith(mixinLabel)) {
                mixinName = relationship.substring(mixinLabel.length());
                relationship = "mixin";
            }
            BoundMethod method = queryManager.getFindByRelationshipMethod(parent.getClass(), relationship);
            if (method == null) {
                log.error("subSearch: no findByRelationship method on " + parent.getClass().getSimpleName() + " for " + relationship);
            } else {
                try {
                    if (mixinName == null) {
                        children = (Set<DetachedEntity>) method.invoke(parent);
                    } else {
                        children = (Set<DetachedEntity>) method.invoke(parent, mixinName);
                    }
                } catch (Exception ex) {
                    log.error("subSearch: got exception: " + ex.getMessage(), ex);
                }
            }
        }
        // children stays null only when no method was found or the call failed; then nothing is
        // recorded and no sub-queries run. An empty set is still recorded.
        if (children != null) {
            children = filter(children, query.getCriteria());
            fr.addRelatedEntities(parent, query.getRelationship(), children);
            for (DetachedEntity child : children) {
                // Every sub-query runs against every surviving child, recursing depth-first into
                // the same FindResult.
                for (Query subq : query.getSubQueries()) {
                    subSearch(child, subq, fr);
                }
            }
        }
    }

    private void rootSearch(Query query, FindResult fr) {
        log.debug("rootSearch(" + query + ")");
        // Roots come from the entity type's findAll method; with no such method the result stays
        // empty and only an error is logged.
        BoundMethod method = queryManager.getFindAllMethod(query.getEntityType());
        if (method == null) {
            log.error("rootSearch: no findAll method on " + query.getEntityType().getSimpleName());
        } else {
            Set<DetachedEntity> parents = null;
            try {
                parents = (Set<DetachedEntity>) method.invoke();
            } catch (Exception ex) {
                // Unlike subSearch, this log call leaves out the exception itself, so no stack
                // trace is written.
                log.error("rootSearch: got exception: " + ex.getMessage());
            }
            if (parents != null) {
                // Each filtered root is recorded before its sub-queries run, so it appears in the
                // result even if none of them find anything.
                parents = filter(parents, query.getCriteria());
                for (DetachedEntity nextParent : parents) {
                    fr.addRootEntity(nextParent);
                    for (Query subq : query.getSubQueries()) {
                        subSearch(nextParent, subq, fr);
                    }
                }
            }
        }
    }

    @Override
    public Object getProperty(DetachedEntity entity, String name) {
        // MixinData values are read straight from the entity by name and need no QueryFacade.
        if (entity instanceof MixinData) {
            return ((MixinData)entity).get(name);
        }
        QueryFacade qFacade = queryManager.getQueryFacadeFor(entity.getClass());
        if (qFacade != null) {
            return qFacade.getPropertyForApplyCriteria(entity, name);
        } else {
            log.warn("No QueryFacade found for " + entity.getClass().getCanonicalName());
            // A type with no facade yields null instead of an exception, which criteria see as a
            // missing value.
            return null;
        }
    }

    @Override
    public Set<Class> listFindableTypes() {
        return queryManager.listFindableTypes();
    }

    @Override
    public Set<String> listRelationships(Class entityType) {
        return queryManager.listRelationships(entityType);
    }

    @Override
    public Set<String> listFieldsSupportedForApplyCriteria(Class entityType) {
        return queryManager.listFieldsSupportedForApplyCriteria(entityType);
    }

    @Override
    public Set<Class> listEntitiesSupportedForApplyCriteria() {
        // Copied into a new HashSet, so the caller receives a set of its own rather than the
        // manager's.
        return new HashSet<Class>(queryManager.listEntitiesSupportedForApplyCriteria());
    }
};
