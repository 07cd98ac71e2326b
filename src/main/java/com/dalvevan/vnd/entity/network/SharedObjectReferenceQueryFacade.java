/*
 * Exposes shared object references to the generic query engine: one QueryFindAll method lists
 * every reference, and criteria filtering is limited to the globalId and referrer fields. The
 * constructor fills supportedTypes and fieldAliases; getFieldsSupportedForApplyCriteria and
 * getPropertyForApplyCriteria both resolve names through getFieldAliasesFor. Property reads reload
 * the entity through the facade the plugin registry maps to its class before passing the aliased
 * name to the superclass.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectReference;
import com.dalvevan.vnd.AbstractQueryFacade;
import com.dalvevan.vnd.QueryFindAll;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.shared.SharedObjectReference;
import com.dalvevan.vnd.shared.SharedObjectReferenceFacadeLocal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class SharedObjectReferenceQueryFacade extends AbstractQueryFacade implements SharedObjectReferenceQueryFacadeLocal {
    private static final Logger log = Logger.getLogger(SharedObjectReferenceQueryFacade.class);

    @EJB
    private PluginRegistryLocal pluginRegistry;
    
    @EJB
    private SharedObjectReferenceFacadeLocal sharedObjectReferenceFacade;

    /**
     * Types advertised for criteria filtering, returned directly by
     * getTypesSupportedForApplyCriteria.
     */
    private final Set<Class> supportedTypes = new HashSet<Class>();
    /**
     * Map from detached type to its criteria-name-to-property aliases.
     */
    private final Map<Class<? extends DetachedEntity>, Map<String, String>> fieldAliases =
        new HashMap<Class<? extends DetachedEntity>, Map<String, String>>();

    /** Creates a new instance of SharedObjectReferenceQueryFacade */
    public SharedObjectReferenceQueryFacade() {
        
        // The class added to supportedTypes here is the persistent SharedObjectReference, while
        // the alias map below is keyed by the detached type.
        supportedTypes.add(SharedObjectReference.class);
        Map<String, String> aliases = populateAliasesForSharedObjectReference(new HashMap<String, String>());
        fieldAliases.put(DetachedSharedObjectReference.class, aliases);
   
    }

    @QueryFindAll(parentClass = DetachedSharedObjectReference.class)
    public Collection<DetachedSharedObjectReference> allSharedObjectReferences() {
        return makeSet(sharedObjectReferenceFacade.findAll());
    }
    
    /**
     * Each alias maps to itself, so the two filterable names equal the property names.
     */
    private Map<String, String> populateAliasesForSharedObjectReference(Map<String, String> aliases) {
        aliases.put("globalId", "globalId");
        aliases.put("referrer", "referrer");
        return aliases;
    }

    /**
     * Returns the aliases of the first registered type that is the given type or a supertype of
     * it; with no match an empty map, so lookups return null instead of failing.
     */
    private Map<String, String> getFieldAliasesFor(Class<? extends DetachedEntity> entityType) {
        
        for(Map.Entry<Class<? extends DetachedEntity>, Map<String, String>> entry: fieldAliases.entrySet()) {
            if(entry.getKey().isAssignableFrom(entityType)) {
                return entry.getValue();
            }
        }
        
        return new HashMap<String, String>(0);
    }

    /**
     * Finds the stored row by id through the entity facade registered for the argument's runtime
     * class.
     */
    private DetachedEntity editEntity(DetachedEntity entity) {
        EntityFacade facade = pluginRegistry.getFacadeFor(entity.getClass());
        return (DetachedEntity) facade.find(entity.getId());
    }
   
    @Override
    public Set<Class> getTypesSupportedForApplyCriteria() {
        return supportedTypes;
    }

    @Override
    public Set<String> getFieldsSupportedForApplyCriteria(Class<? extends DetachedEntity> entityType) {
        return getFieldAliasesFor(entityType).keySet();
    }
    
    @Override    
    public Object getPropertyForApplyCriteria(DetachedEntity entity, String name) {
        // The alias lookup below uses the class of the reloaded object, not the class of the
        // argument.
        entity = editEntity(entity);
        String alias = getFieldAliasesFor(entity.getClass()).get(name);
        // An unsupported name is logged and yields null rather than an exception; e.g. "globalId"
        // maps to "globalId" and goes on to the superclass, while "owner" stops here.
        if (alias == null) {
            log.error("getPropertyForApplyCriteria: entity type " + entity.getClass().getSimpleName()
                    + " does not support field " + name);
            return null;
        }
        return super.getPropertyForApplyCriteria(entity, alias);
    }

}
