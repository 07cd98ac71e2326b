/*
 * Stateless EJB that gathers every QueryFacade offered by the registered plugins into static
 * lookup tables, then answers questions about finders, relationships, fields and facades from
 * those tables. Each public method first calls initializeMaps, which fills the four tables once
 * per class loader, under a class-wide lock, on the first call. Lookups by type accept registered
 * supertypes as well as the exact class, and mostSpecific picks the narrowest match. Relationship
 * and facade lookups also cache their answers, misses included, in synchronized static maps.
 * Because the tables are filled with putAll, a facade read later replaces an earlier one on a
 * duplicate key.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class QueryManager implements QueryManagerLocal {

    private static final Logger log = Logger.getLogger(QueryManager.class);
    /**
     * Static, so every bean instance shares these tables. All four stay null until initializeMaps
     * runs, and findAllMethods alone serves as the built-or-not flag.
     */
    private static Map<Class, QueryFacade> queryFacades;
    private static Map<Class, BoundMethod> findAllMethods;
    private static Map<BoundRelationship, BoundMethod> findByRelationshipMethods;
    private static Map<Class, Set<String>> fields;

    @EJB private PluginRegistryLocal pluginRegistry;

    /**
     * Maps each type that the facade can apply criteria to onto the facade itself, ready to merge
     * into queryFacades.
     */
    private Map<Class, QueryFacade> entitySupportForQueryFacade(QueryFacade queryFacade) {
        Map<Class, QueryFacade> support = new HashMap<Class, QueryFacade>();
        for (Class entityType : queryFacade.getTypesSupportedForApplyCriteria()) {
            support.put(entityType, queryFacade);
        }
        return support;
    }

    /**
     * Stores the facade's field-name set for each type as the facade returned it;
     * listFieldsSupportedForApplyCriteria copies the set before handing it out.
     */
    private Map<Class, Set<String>> fieldSupportForQueryFacade(QueryFacade queryFacade) {
        Map<Class, Set<String>> map = new HashMap<Class, Set<String>>();
        for (Class entityType : queryFacade.getTypesSupportedForApplyCriteria()) {
            Set<String> fieldNames = queryFacade.getFieldsSupportedForApplyCriteria(entityType);
            map.put(entityType, fieldNames);
        }
        return map;
    }

    /**
     * Merges one facade into all four tables; because putAll replaces values, a later facade wins
     * on a class or relationship that is already present.
     */
    private void initializeMapsForQueryFacade(QueryFacade queryFacade) {
        findAllMethods.putAll(queryFacade.getFindAllRelationships());
        findByRelationshipMethods.putAll(queryFacade.getQueryRelationships());
        queryFacades.putAll(entitySupportForQueryFacade(queryFacade));
        fields.putAll(fieldSupportForQueryFacade(queryFacade));
    }

    private void initializeMaps() {
        synchronized (QueryManager.class) {
        // Only findAllMethods is tested, which is enough because all four tables are assigned
        // together inside this lock.
        if (findAllMethods == null) {
            findAllMethods = new HashMap<Class, BoundMethod>();
            findByRelationshipMethods = new HashMap<BoundRelationship, BoundMethod>();
            queryFacades = new HashMap<Class, QueryFacade>();
            fields = new HashMap<Class, Set<String>>();
            for (PluginLocal plugin : pluginRegistry.getPlugins().values()) {
                // A plugin may return a single implementation or a Collection of them; null means
                // the plugin offers no QueryFacade.
                Object implementations = plugin.getImplementationsFor(QueryFacade.class);
                if (implementations != null) {
                    // multiple implementation of Interface Facade
                    if (implementations instanceof Collection) {
                        log.debug("initalizeMaps: found implementations collection");
                        for (Object obj : (Collection) implementations) {
                            QueryFacade queryFacade = (QueryFacade) obj;
                            initializeMapsForQueryFacade(queryFacade);
                        }
                    } else {
                        QueryFacade queryFacade = (QueryFacade) implementations;
                        initializeMapsForQueryFacade(queryFacade);
                    }
                }
            }
        }
        }
    }

    @Override
    public BoundMethod getFindAllMethod(Class entityClass) {
        initializeMaps();
        // Looks up the exact class only, with no supertype matching; returns null when the class
        // has no registered find-all method.
        return findAllMethods.get(entityClass);
    }
    /**
     * Caches relationship answers across instances. A hit is stored under the registered key that
     * matched, and a miss under the requested key.
     */
    private static Map<BoundRelationship, BoundMethod> memoFindByRelationshipMethod = Collections.synchronizedMap(new HashMap<BoundRelationship, BoundMethod>());

    @Override
    public synchronized BoundMethod getFindByRelationshipMethod(Class parentClass, String relationshipName) {
        initializeMaps();
        BoundRelationship key = new BoundRelationship(parentClass, relationshipName);
        if (memoFindByRelationshipMethod.containsKey(key)) {
            return memoFindByRelationshipMethod.get(key);
        }
        // Returns the first entry whose parent class is parentClass or a supertype of it; when
        // several entries match, the map's iteration order decides which one is returned.
        for (Map.Entry<BoundRelationship, BoundMethod> entry : findByRelationshipMethods.entrySet()) {
            BoundRelationship boundRelationship = entry.getKey();
            BoundMethod boundMethod = entry.getValue();
            if (boundRelationship.getParentClass().isAssignableFrom(parentClass)
                    && boundRelationship.getRelationshipName().equals(relationshipName)) {
                memoFindByRelationshipMethod.put(boundRelationship, boundMethod);
                return boundMethod;
            }
        }
        log.debug(String.format("getFindByRelationshipMethod: did not find %s for %s",
                relationshipName, parentClass.getSimpleName()));
        // Caching null lets the containsKey check above answer repeated misses without scanning
        // again.
        memoFindByRelationshipMethod.put(key, null);
        return null;
    }

    @Override
    public Set<String> listFieldsSupportedForApplyCriteria(Class entityType) {
        initializeMaps();
        // Matches the most specific registered supertype. Returns a sorted copy, or null when no
        // registered type is assignable.
        Class key = mostSpecific(fields.keySet(), entityType);
        return key == null ? null : new TreeSet<String>(fields.get(key));
    }

    @Override
    public Set<Class> listEntitiesSupportedForApplyCriteria() {
        initializeMaps();
        // Returns the live key set of the static table, not a copy.
        return fields.keySet();
    }

    @Override
    public Set<String> listRelationships(Class entityType) {
        initializeMaps();
        // The TreeSet sorts the names and merges a name registered on several supertypes into one
        // entry; a type with no match yields an empty set.
        Set<String> names = new TreeSet<String>();
        for (BoundRelationship relationship : findByRelationshipMethods.keySet()) {
            Class parentClass = relationship.getParentClass();
            if (parentClass.isAssignableFrom(entityType)) {
                names.add(relationship.getRelationshipName());
            }
        }
        return names;
    }

    @Override
    public Set<Class> listFindableTypes() {
        initializeMaps();
        Set<Class> types = new HashSet<Class>();
        for (Class entityType : findAllMethods.keySet()) {
            types.add(entityType);
        }
        return types;
    }
    /**
     * Keyed by the exact requested class, so each subclass is resolved once and then served from
     * this map.
     */
    private static Map<Class, QueryFacade> memoQueryFacadeFor = Collections.synchronizedMap(new HashMap<Class, QueryFacade>());

    @Override
    public synchronized QueryFacade getQueryFacadeFor(Class detachedEntityClass) {
        initializeMaps();

        if (memoQueryFacadeFor.containsKey(detachedEntityClass)) {
            return memoQueryFacadeFor.get(detachedEntityClass);
        }

        // The most specific registered supertype wins (a Node is a DetachedNode before it is a
        // DetachedCloudElement); the answer, hit or miss, is memoized per exact class.
        Class key = mostSpecific(queryFacades.keySet(), detachedEntityClass);
        memoQueryFacadeFor.put(detachedEntityClass, key == null ? null : queryFacades.get(key));
        return memoQueryFacadeFor.get(detachedEntityClass);
    }

    /**
     * Keeps the assignable type that is a subtype of the current best. For example, if A is a
     * supertype of B and both fit, visiting A then B moves best to B, because
     * A.isAssignableFrom(B); visiting B then A leaves best at B. Between two unrelated assignable
     * types, the first one seen stays. Returns null when no type fits.
     */
    private static Class mostSpecific(Set<Class> types, Class entityClass) {
        Class best = null;
        for (Class type : types) {
            if (type.isAssignableFrom(entityClass) && (best == null || best.isAssignableFrom(type))) {
                best = type;
            }
        }
        return best;
    }
}
