/*
 * Answers generic queries over life cycle states. allLifeCycleStates lists every state through its
 * facade, and the apply-criteria methods expose name, primaryStateName and isInherited under their
 * own property names. getPropertyForApplyCriteria reloads the entity through the plugin registry's
 * facade for its class and looks up the alias by the reloaded class. It then passes the alias to
 * the superclass, logging and returning null for an unknown field.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;
import com.dalvevan.vnd.AbstractQueryFacade;
import com.dalvevan.vnd.QueryFindAll;
import com.dalvevan.vnd.entity.cloud.ExternalCloudElementFacadeLocal;
import com.dalvevan.vnd.entity.facility.PortLifeCycleStateFacadeLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class CoreLifeCycleQueryFacade extends AbstractQueryFacade
        implements CoreLifeCycleQueryFacadeLocal {

    private static final Logger log = Logger.getLogger(CoreLifeCycleQueryFacade.class);

    @EJB private LifeCycleStateFacadeLocal lifeCycleStateFacade;

    @EJB private PortLifeCycleStateFacadeLocal portLifeCycleStateFacade;

    @EJB private ExternalCloudElementFacadeLocal externalCloudElementFacade;

    @EJB private PluginRegistryLocal pluginRegistry;

    private final Set<Class> supportedTypes = new HashSet();

    private final Map<Class<? extends DetachedEntity>, Map<String, String>> fieldAliases =
            new HashMap<Class<? extends DetachedEntity>, Map<String, String>>();

    public CoreLifeCycleQueryFacade () {
        // The supported-types set receives the LifeCycleState entity class, while the alias map is
        // keyed by DetachedLifeCycleState. getTypesSupportedForApplyCriteria and
        // getFieldAliasesFor each read only their own structure.
        supportedTypes.add(LifeCycleState.class);
        Map<String, String> aliases = populateAliasesForLifeCycleState(new HashMap<String, String>());
        fieldAliases.put(DetachedLifeCycleState.class, aliases);
    }

    @QueryFindAll(parentClass=DetachedLifeCycleState.class)
    public Collection<DetachedLifeCycleState> allLifeCycleStates() {
        return (makeSet(lifeCycleStateFacade.findAll()));
    }

    /**
     * Every field maps to a property of the same name. The alias step therefore renames nothing
     * and only limits which names are accepted.
     */
    private Map populateAliasesForLifeCycleState(Map<String, String> aliases) {
        aliases.put("name", "name");
        aliases.put("primaryStateName", "primaryStateName");
        aliases.put("isInherited", "isInherited");
        return (aliases);
    }

    /**
     * Returns the first map whose key is the type or a supertype of it. With a single key, only
     * DetachedLifeCycleState and its subtypes match, and any other type gets an empty map.
     */
    private Map<String, String> getFieldAliasesFor(Class<? extends DetachedEntity> entityType) {

        for(Map.Entry<Class<? extends DetachedEntity>, Map<String, String>> entry : fieldAliases.entrySet()) {
            if(entry.getKey().isAssignableFrom(entityType)) {
                return(entry.getValue());
            }
        }
        return(new HashMap<String, String>(0));
    }

    // reloads the entity through the facade registered for its type
    private DetachedEntity editEntity(DetachedEntity entity) {
        EntityFacade facade = pluginRegistry.getFacadeFor(entity.getClass());
        return (DetachedEntity) facade.find(entity.getId());
    }

    @Override
    public Set<Class> getTypesSupportedForApplyCriteria() {
        return (supportedTypes);
    }

    @Override
    public Set<String> getFieldsSupportedForApplyCriteria(
            Class<? extends DetachedEntity> entityType) {
        return (getFieldAliasesFor(entityType).keySet());
    }

    @Override
    public Object getPropertyForApplyCriteria(DetachedEntity entity, String name) {
        entity= editEntity(entity);
        // The reloaded entity's class picks the map. An entity not assignable to
        // DetachedLifeCycleState finds no alias and ends in the log-and-null branch.
        String alias = getFieldAliasesFor(entity.getClass()).get(name);
        if(alias == null) {
            log.error("getPropertyForApplyCriteria: entity type " + entity.getClass().getSimpleName()
                    + " does not support field " + name);
            return(null);
        }
        return(super.getPropertyForApplyCriteria(entity, alias));
    }

}
