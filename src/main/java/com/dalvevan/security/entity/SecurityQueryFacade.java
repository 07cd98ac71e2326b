/*
 * Answers generic query requests about classifications: it lists them all, returns the
 * classifications of a security object, and reads filterable fields for apply-criteria checks.
 * Entities passed in are first reloaded through the facade that the plugin registry gives for
 * their runtime class. Field names are translated through a per-type alias map built once in the
 * constructor. Only DetachedClassification is registered there, with the single field name.
 */
package com.dalvevan.security.entity;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.security.dto.DetachedClassification;
import com.dalvevan.api.security.dto.DetachedSecurityObject;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vnd.AbstractQueryFacade;
import com.dalvevan.vnd.QueryFindAll;
import com.dalvevan.vnd.QueryRelationship;
import com.dalvevan.vnd.entity.cloud.ClaimItem;
import com.dalvevan.vnd.entity.cloud.Property;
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
public class SecurityQueryFacade extends AbstractQueryFacade implements SecurityQueryFacadeLocal {

    private static final Logger log = Logger.getLogger( SecurityQueryFacade.class );

    @EJB
    private ClassificationFacadeLocal classificationFacade;

    @EJB
    private PluginRegistryLocal pluginRegistry;

    private final Set supportedTypes = new HashSet();
    /**
     * Keyed by detached type; getFieldAliasesFor also matches subtypes of a key.
     */
    private final Map< Class<? extends DetachedEntity>, Map<String,String>> fieldAliases = new HashMap(); // field name => field name, for security items

    public SecurityQueryFacade() {
        supportedTypes.add( DetachedClassification.class );

        Map<String,String> aliases = populateAliasesForClassification( new HashMap());
        fieldAliases.put( DetachedClassification.class, aliases );
    }

    @QueryFindAll(parentClass = DetachedClassification.class)
    public Collection< DetachedClassification > allClouds() {
        // Passes every classification, already sorted by findAll, to makeSet.
        return makeSet( classificationFacade.findAll() );
    }

    @QueryRelationship( name = "classifications", parentClass = DetachedSecurityObject.class )
    public Collection< DetachedClassification > getClassificationOnSecurityObject( Object entity ) {
        // Look up the entity through its facade and treat it as a SecurityObject
        entity = editEntity( (DetachedEntity)entity );
        // The reloaded entity must be a SecurityObject; any other type fails here with a
        // ClassCastException.
        SecurityObject model = (SecurityObject)entity;
        return makeSet( model.getClassifications() );
    }

    private Map populateAliasesForClassification( Map<String,String> aliases ) {
        aliases.put( "name", "name" );
        return aliases;
    }

    private Map<String,String> getFieldAliasesFor( Class<? extends DetachedEntity> entityType ) {
        for ( Map.Entry<Class<? extends DetachedEntity>, Map<String,String>> entry : fieldAliases.entrySet() ) {
            // Matches by assignability, so a subclass of DetachedClassification also gets the
            // classification aliases. If more keys were registered, the first matching entry in
            // HashMap iteration order would win.
            if ( entry.getKey().isAssignableFrom( entityType ) )
                return entry.getValue();
        }
        // Must return a non-null value!
        return new HashMap<String, String>( 0 );
    }

    private DetachedEntity editEntity( DetachedEntity entity ) {
        // The facade is chosen by the entity's runtime class, and its find by id result is cast
        // back to DetachedEntity.
        EntityFacade facade = (EntityFacade)pluginRegistry.getFacadeFor( entity.getClass() );
        return (DetachedEntity)facade.find( entity.getId() );
    }

    public Set<Class> getTypesSupportedForApplyCriteria() {
        return supportedTypes;
    }

    public Set<String> getFieldsSupportedForApplyCriteria( Class<? extends DetachedEntity> entityType ) {
        // Unregistered types give an empty set rather than null, because getFieldAliasesFor
        // returns an empty map for them.
        return getFieldAliasesFor( entityType ).keySet();
    }

    public Object getPropertyForApplyCriteria(DetachedEntity entity, String name) {
        entity = editEntity( entity );
        // Both special cases are tested on the reloaded entity before any alias lookup: a
        // Property's name comes from its template property, and a ClaimItem's claimType is
        // returned as a string.
        if (entity instanceof Property && name.equals("name")) {
            return ((Property)entity).getTemplateProperty().getName();
        }
        if (entity instanceof ClaimItem && name.equals("claimType")) {
            return ((ClaimItem)entity).getClaimType().toString();
        }
        // The lookup uses the reloaded entity's class. For a classification, name maps to name and
        // is then read by the superclass.
        String alias = getFieldAliasesFor(entity.getClass()).get(name);
        if (alias == null) {
            log.error("getPropertyForApplyCriteria: entity type " + entity.getClass().getSimpleName() + " does not support field " + name);
            // [name] is not a valid property, so return null to indicate issues.
            return null;
        }
        return super.getPropertyForApplyCriteria(entity, alias);
    }

}
