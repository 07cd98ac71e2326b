/*
 * Answers generic queries over clouds, cloud elements, properties, external cloud elements, claim
 * items and claims for the AbstractQueryFacade machinery. Methods tagged @QueryFindAll return
 * every entity of a type from its entity facade. Methods tagged @QueryRelationship follow one
 * named link from a given entity. Both kinds wrap their result with makeSet. The constructor
 * registers the six supported detached types and gives each a map from public field names to the
 * property names passed to the superclass. getPropertyForApplyCriteria reloads the entity, answers
 * two computed fields itself, then translates the field name through that map.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.project.dto.DetachedChangeImpact;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.dto.cloud.DetachedClaim;
import com.dalvevan.api.vnd.dto.cloud.DetachedClaimItem;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.dto.cloud.DetachedExternalCloudElement;
import com.dalvevan.api.vnd.dto.cloud.DetachedProperty;
import com.dalvevan.api.vnd.dto.network.DetachedCapability;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectReference;
import com.dalvevan.vnd.AbstractQueryFacade;
import com.dalvevan.vnd.QueryFindAll;
import com.dalvevan.vnd.QueryRelationship;
import com.dalvevan.vnd.entity.cloud.Claim;
import com.dalvevan.vnd.entity.cloud.ClaimFacadeLocal;
import com.dalvevan.vnd.entity.cloud.ClaimItem;
import com.dalvevan.vnd.entity.cloud.ClaimItemFacadeLocal;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudElementFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.cloud.ExternalCloudElement;
import com.dalvevan.vnd.entity.cloud.ExternalCloudElementFacadeLocal;
import com.dalvevan.vnd.entity.cloud.Property;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.shared.SharedObjectReference;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class CoreCloudQueryFacade extends AbstractQueryFacade
        implements CoreCloudQueryFacadeLocal {

    private static final Logger log = Logger.getLogger(CoreCloudQueryFacade.class);

    @EJB private CloudFacadeLocal cloudFacade;

    @EJB private CloudElementFacadeLocal cloudElementFacade;

    @EJB private ExternalCloudElementFacadeLocal externalCloudElementFacade;

    @EJB private ClaimItemFacadeLocal claimItemFacade;

    @EJB private ClaimFacadeLocal claimFacade;

    @EJB private PluginRegistryLocal pluginRegistry;

    /**
     * Holds the detached types that criteria may be applied to. It is filled once in the
     * constructor, and getTypesSupportedForApplyCriteria returns this same set rather than a copy.
     */
    private final Set supportedTypes = new HashSet();

    /**
     * For each detached type, maps each field name that criteria may use to the property name read
     * through the superclass. A null value marks a field that getPropertyForApplyCriteria computes
     * itself. Lookups go through getFieldAliasesFor, which matches by assignability, so a subtype
     * of a key also finds that key's map.
     */
    private final Map<Class<? extends DetachedEntity>, Map<String, String>> fieldAliases =
            new HashMap<Class<? extends DetachedEntity>, Map<String, String>>();

    /**
     * Each supported type gets its own fresh map, so a change to one type's aliases does not reach
     * another. DetachedCloud reuses the cloud element populator and so exposes only name.
     */
    public CoreCloudQueryFacade() {

        supportedTypes.add(DetachedCloud.class);
        Map<String, String> aliases = populateAliasesForCloudElement(new HashMap<String, String>());
        fieldAliases.put(DetachedCloud.class, aliases);

        supportedTypes.add(DetachedCloudElement.class);
        aliases = populateAliasesForCloudElement(new HashMap<String, String>());
        fieldAliases.put(DetachedCloudElement.class, aliases);

        supportedTypes.add(DetachedProperty.class);
        aliases = populateAliasesForProperty(new HashMap<String, String>());
        fieldAliases.put(DetachedProperty.class, aliases);

        supportedTypes.add(DetachedExternalCloudElement.class);
        aliases = populateAliasesForExternalCloudElement(new HashMap<String, String>());
        fieldAliases.put(DetachedExternalCloudElement.class, aliases);

        supportedTypes.add(DetachedClaimItem.class);
        aliases = populateAliasesForClaimItem(new HashMap<String, String>());
        fieldAliases.put(DetachedClaimItem.class, aliases);

        supportedTypes.add(DetachedClaim.class);
        aliases = populateAliasesForClaim(new HashMap<String, String>());
        fieldAliases.put(DetachedClaim.class, aliases);

    }

    @QueryFindAll(parentClass=DetachedCloud.class)
    public Collection<DetachedCloud> allClouds() {
        return (makeSet(cloudFacade.findAll()));
    }

    /**
     * Unlike the other relationship methods, this one casts the argument straight to Cloud without
     * reloading it through editEntity. A caller must therefore pass a Cloud instance, or the cast
     * throws ClassCastException.
     */
    @QueryRelationship(name="cloudElements", parentClass=DetachedCloud.class)
    public Collection<DetachedEntity> membersOfCloud(Object cloud) {
        return (makeSet(((Cloud) cloud).getCloudMembers()));
    }



    @QueryFindAll(parentClass=DetachedCloudElement.class)
    public Collection<DetachedCloudElement> allCloudElements() {
        return (makeSet(cloudElementFacade.findAll()));
    }

    @QueryRelationship(name="clouds", parentClass=DetachedCloudElement.class)
    public Collection<DetachedCloud> getClouds(Object entity) {
        entity = editEntity((DetachedEntity) entity);
        // Only a reloaded object that is a CloudMember has clouds. Any other element yields the
        // result of makeSet with no arguments.
        if(entity instanceof CloudMember) {
            return (makeSet(((CloudMember) entity).getClouds()));
        } else {
            return (makeSet());
        }
    }

    /**
     * This method and the relationship methods after it reload the argument via editEntity and
     * then cast the reloaded object to the element type without an instanceof check. A facade that
     * returns another type makes the cast throw ClassCastException.
     */
    @QueryRelationship(name="properties", parentClass=DetachedCloudElement.class)
    public Collection<DetachedProperty> getProperties(Object entity) {
        entity = editEntity((DetachedEntity) entity);
        return(makeSet(((CloudElement) entity).getProperties()));
    }

    @QueryRelationship(name="claimItems", parentClass=DetachedCloudElement.class)
    public Collection<DetachedClaimItem> getClaimItems(Object entity) {
        entity = editEntity((DetachedEntity) entity);
        return(makeSet(((CloudElement) entity).getClaimItems()));
    }

    @QueryRelationship(name="capabilities", parentClass=DetachedCloudElement.class)
    public Collection<DetachedCapability> getCapabilities(Object entity) {
        entity = editEntity((DetachedEntity) entity);
        return(makeSet(((CloudElement) entity).getCapabilities()));
    }

    @QueryRelationship(name="externalCloudElements", parentClass=DetachedCloudElement.class)
    public Collection<DetachedCloudElement> getExternalCloudElements(Object entity) {
        entity = editEntity((DetachedEntity) entity);
        return(makeSet(((CloudElement) entity).getExternalCloudElements()));
    }

    @QueryRelationship(name="sharedObjectReferences", parentClass=DetachedCloudElement.class)
    public Collection<DetachedSharedObjectReference> getSharedObjectReferencesForCloudElement(Object entity) {
        entity = editEntity((DetachedEntity) entity);
        Set<? extends SharedObjectReference> references =
                ((CloudElement) entity).getSharedObjectReferences();
        return(makeSet(references));
    }

    @QueryRelationship(name="changeImpacts", parentClass=DetachedCloudElement.class)
    public Collection<DetachedChangeImpact> getChangeImpactsForCloudElement(Object entity) {
        entity = editEntity((DetachedEntity) entity);
        Set<? extends DetachedChangeImpact> references =
                ((CloudElement) entity).getChangeImpacts();
        return(makeSet(references));
    }




    @QueryFindAll(parentClass=DetachedExternalCloudElement.class)
    public Collection<DetachedExternalCloudElement> allExternalCloudElements() {
        return(makeSet(externalCloudElementFacade.findAll()));
    }

    @QueryRelationship(name="cloudElement", parentClass=DetachedExternalCloudElement.class)
    public Collection<DetachedCloudElement> getCloudElementForExternalCloudElement(Object entity) {
        entity = editEntity((DetachedEntity) entity);
        // makeSet receives the single linked cloud element rather than a collection.
        return(makeSet(((ExternalCloudElement) entity).getCloudElement()));
    }



    @QueryFindAll(parentClass=DetachedClaimItem.class)
    public Collection<DetachedClaimItem> allClaimItems() {
        return(makeSet(claimItemFacade.findAll()));
    }

    @QueryRelationship(name="cloudElement", parentClass=DetachedClaimItem.class)
    public Collection<DetachedCloudElement> getCloudElementForClaimItem(Object entity) {
        entity = editEntity((DetachedEntity) entity);
        return(makeSet(((ClaimItem) entity).getCloudElement()));
    }

    @QueryRelationship(name="claim", parentClass=DetachedClaimItem.class)
    public Collection<DetachedClaim> getClaimForClaimItem(Object entity) {
        entity = editEntity((DetachedEntity) entity);
        return(makeSet(((ClaimItem) entity).getClaim()));
    }



    @QueryFindAll(parentClass=DetachedClaim.class)
    public Collection<DetachedClaim> allClaims() {
        return(makeSet(claimFacade.findAll()));
    }

    @QueryRelationship(name="claimItems", parentClass=DetachedClaim.class)
    public Collection<DetachedClaimItem> getClaimItemsForClaim(Object entity) {
        entity = editEntity((DetachedEntity) entity);
        return(makeSet(((Claim) entity).getClaimItems()));
    }



    /**
     * Exposes only name, mapped to a property of the same name. Both DetachedCloud and
     * DetachedCloudElement use it.
     */
    private Map populateAliasesForCloudElement(Map<String, String> aliases) {
        aliases.put("name", "name");
        return(aliases);
    }

    /**
     * value maps to the val property, so a criterion on value reads val through the superclass.
     * The null entry for name still puts name in the keySet that
     * getFieldsSupportedForApplyCriteria returns, so the field is advertised even though no alias
     * is used.
     */
    private Map populateAliasesForProperty(Map<String, String> aliases) {
        aliases.put("name", null); // name comes from related templateProperty
        aliases.put("value", "val");
        return(aliases);
    }

    private Map populateAliasesForExternalCloudElement(Map<String, String> aliases) {
        aliases.put("realm", "realm");
        aliases.put("externalId", "externalId");
        return(aliases);
    }

    /**
     * As with Property, the null claimType entry keeps claimType listed as a supported field,
     * while its value is produced before the alias lookup.
     */
    private Map populateAliasesForClaimItem(Map<String, String> aliases) {
        aliases.put("bandwidth", "bandwidth");
        aliases.put("role", "role");
        aliases.put("claimType", null); // claimType is resolved in getPropertyForApplyCriteria
        return(aliases);
    }

    private Map populateAliasesForClaim(Map<String, String> aliases) {
        aliases.put("realm", "realm");
        aliases.put("externalId", "externalId");
        aliases.put("name", "name");
        return(aliases);
    }

    /**
     * Scans the entries in HashMap iteration order and returns the first whose key is the given
     * type or a supertype of it. For example, DetachedClaim yields realm, externalId and name. A
     * type that matches no key gets a new empty map, so it lists no fields and every alias lookup
     * on it returns null.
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
        // Looks up the facade by the argument's runtime class and finds by the argument's id. The
        // result is what that facade loads, not the argument itself, and the callers read
        // relations from this reloaded object.
        EntityFacade facade = pluginRegistry.getFacadeFor(entity.getClass());
        return (DetachedEntity) facade.find(entity.getId());
    }

    @Override
    public Set<Class> getTypesSupportedForApplyCriteria() {
        return(supportedTypes);
    }

    @Override
    public Set<String> getFieldsSupportedForApplyCriteria(
            Class<? extends DetachedEntity> entityType) {
        return(getFieldAliasesFor(entityType).keySet());
    }

    /**
     * The order of steps matters. The reload comes first so the instanceof checks see the loaded
     * class. The two computed fields are answered before the alias lookup because their aliases
     * are null and would otherwise be logged as unsupported. For example, a ClaimItem asked for
     * claimType returns getClaimType().toString(), while a Property asked for value maps to alias
     * val and is read by the superclass.
     */
    @Override
    public Object getPropertyForApplyCriteria(DetachedEntity entity, String name) {
        entity= editEntity(entity);
        if(entity instanceof Property && name.equals("name")) {
            return(((Property) entity).getTemplateProperty().getName());
        }
        if(entity instanceof ClaimItem && name.equals("claimType")) {
            return(((ClaimItem) entity).getClaimType().toString());
        }
        String alias = getFieldAliasesFor(entity.getClass()).get(name);
        // An unknown field is logged and answered with null rather than an exception.
        if(alias == null) {
            log.error("getPropertyForApplyCriteria: entity type " + entity.getClass().getSimpleName()
                    + " does not support field " + name);
            return(null);
        }
        return(super.getPropertyForApplyCriteria(entity, alias));
    }

}
