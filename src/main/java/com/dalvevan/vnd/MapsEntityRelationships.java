/*
 * Builds a static cache of JPA relationships among the entity classes that registered
 * EntityFacadeProvider plugins expose, and answers lookups against it. initializeRelationshipData
 * gathers the entity classes and makes one EntityRelationship per owning-side field (ManyToOne, or
 * ManyToMany and OneToOne without mappedBy). It then attaches the inverse field each mappedBy
 * names, and indexes the results by class, along with FileStoreRef getters and any
 * specialDeleteHandler method on each entity's facade. The three lookup methods turn a CGLIB proxy
 * class into its entity class and then read those maps, so they rely on initializeRelationshipData
 * having run.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.api.vnd.CascadeMethod;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.EntityFacadeProvider;
import com.dalvevan.api.vnd.FileStoreRef;
import com.dalvevan.api.vnd.ReverseCascade;
import com.dalvevan.api.vnd.ReverseCascadeMethod;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.vinny.EntityRelationship;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.apache.log4j.Logger;

@Stateless
public class MapsEntityRelationships implements MapsEntityRelationshipsLocal
{
    private static final Logger log = Logger.getLogger(MapsEntityRelationships.class);
    /**
     * Lock for the one-time build; static because the cache below is shared by every pooled
     * instance of this stateless bean.
     */
    private static Object relationshipMutex = new Object();
    /**
     * Every relationship found, each created from its owning-side (mapping) field; it is filled
     * before being indexed into the maps below.
     */
    private static Set<EntityRelationship> relationships = null;
    /**
     * Keyed by the non-mapping entity of each relationship; null until a build succeeds, and used
     * as the flag that the cache is built.
     */
    private static Map<Class,Set<EntityRelationship>> mappedToRelationships = null;
    /**
     * Per entity class, one FileStoreRelationship for each FileStoreRef-annotated field; every
     * scanned entity gets a set, possibly empty.
     */
    private static Map<Class,Set<FileStoreRelationship>> fileStoreRelationships = null;
    /**
     * Keyed by the mapping (owning) entity of each relationship.
     */
    private static Map<Class,Set<EntityRelationship>> mappedFromRelationships = null;
    /**
     * For each entity whose facade has one, the first public one-argument method named
     * specialDeleteHandler.
     */
    private static Map<Class,Method> mappedSpecialDeleteHandlers = null;


    /**
     * Supplies the EntityFacadeProvider plugins whose facade maps name the entity classes to scan.
     */
    @EJB private PluginRegistryLocal pluginRegistry;
    /**
     * Gives the facade object for an entity class, which is searched for a special delete handler.
     */
    @EJB private EntityHelperManagerLocal entityHelperManager;

    /**
     * Determines if a class is an entity
     */
    private boolean isEntityBean(Class clazz)
    {
        // Only classes carrying the JPA Entity annotation count; other keys of a facade map are
        // skipped.
        return (clazz.isAnnotationPresent(Entity.class));
    }

    /**
     * Returns the return type of a field. The return type is
     * the contents of the java collection if it is a collection.
     */
    private Class getReturnType(Field field)
    {
        Type type = field.getGenericType();
        // For a generic field the first type argument is returned, so a Set<Tag> field gives Tag
        // and a Map<K,V> field gives K; a plain field such as Owner owner gives Owner.
        if (type instanceof ParameterizedType)
        {
            ParameterizedType ptype = (ParameterizedType)type;
            Type[] typeArguments = ptype.getActualTypeArguments();
            for (Type typeArgument : typeArguments)
            {
                return (Class)typeArgument;

            }
            return null;
        }
        else
        {
            return (Class)field.getType();
        }
    }

    /**
     * Processes an entity field for relationships which are
     * mapped there (i.e. the mapping field).
     */
    private void processMappingField(Field field)
    {
        // Cascade settings are read in a first pass so they apply in whatever order the
        // annotations are declared; without them the method names stay null and both behaviors
        // stay FAIL.
        boolean reverseCascade = false;
        boolean cascade = false;
        String reverseCascadeMethod = null;
        String cascadeMethod = null;
        CascadeBehaviorEnum reverseCascadeBehavior = CascadeBehaviorEnum.FAIL;
        CascadeBehaviorEnum cascadeBehavior = CascadeBehaviorEnum.FAIL;

        for (Annotation annotation : field.getAnnotations())
        {
            if (annotation instanceof ReverseCascade)
            {
                reverseCascade = true;
            }
            else if (annotation instanceof Cascade)
            {
                cascade = true;
            }
            else if (annotation instanceof CascadeMethod)
            {
                cascadeMethod = ((CascadeMethod)annotation).method();
                cascadeBehavior = ((CascadeMethod)annotation).behavior();
            }
            else if (annotation instanceof ReverseCascadeMethod)
            {
                reverseCascadeMethod = ((ReverseCascadeMethod)annotation).method();
                reverseCascadeBehavior = ((ReverseCascadeMethod)annotation).behavior();
            }
        }
        // Second pass: only owning sides become relationships. ManyToOne always does, ManyToMany
        // and OneToOne only when mappedBy is empty, because a mappedBy side is the inverse and is
        // handled by processNonmappingField; OneToMany creates nothing here.
        for (Annotation annotation : field.getAnnotations())
        {
            if (annotation instanceof ManyToMany)
            {
                String mappingFieldName = ((ManyToMany)annotation).mappedBy();
                if (mappingFieldName == null || mappingFieldName.equals(""))
                {
                    // The third argument marks a collection-valued side, true for ManyToMany and
                    // false for ManyToOne and OneToOne below; the element type from getReturnType
                    // is the entity on the other side.
                    relationships.add(new EntityRelationship(
                                        field,
                                        field.getDeclaringClass(),
                                        true, // is set
                                        getReturnType(field),
                                        reverseCascade,
                                        reverseCascadeMethod,
                                        reverseCascadeBehavior,
                                        cascade,
                                        cascadeMethod,
                                        cascadeBehavior));
                }
            }
            else if (annotation instanceof ManyToOne)
            {
                relationships.add(new EntityRelationship(
                                    field,
                                    field.getDeclaringClass(),
                                    false, // not set
                                    getReturnType(field),
                                    reverseCascade,
                                    reverseCascadeMethod,
                                    reverseCascadeBehavior,
                                    cascade,
                                    cascadeMethod,
                                    cascadeBehavior));
            }
            else if (annotation instanceof OneToOne)
            {
                String mappingFieldName = ((OneToOne)annotation).mappedBy();
                if (mappingFieldName == null || mappingFieldName.equals(""))
                {
                    relationships.add(new EntityRelationship(
                                        field,
                                        field.getDeclaringClass(),
                                        false,
                                        getReturnType(field),
                                        reverseCascade,
                                        reverseCascadeMethod,
                                        reverseCascadeBehavior,
                                        cascade,
                                        cascadeMethod,
                                        cascadeBehavior));
                }
            }
        }
    }

    /**
     * Process a field for filestore references.
     */
    private void processFileStoreField(Field field)
    {
        for (Annotation annotation : field.getAnnotations())
        {
            if (annotation instanceof FileStoreRef)
            {
                // Records the getter name against the declaring class; the set must already exist,
                // which initializeRelationshipData ensures by creating one per entity before
                // calling this.
                FileStoreRef ref = (FileStoreRef)annotation;
                Class declaringClass = field.getDeclaringClass();
                fileStoreRelationships.get(declaringClass)
                    .add(new FileStoreRelationship(ref.getter(), declaringClass));
            }
        }
    }

    /**
     * Looks up a mapping field, starting by looking in the given entity.
     */
    private Field getMappingField(
            String mappingFieldName,
            Class mappedEntity)
    {
        try
        {
            // Only fields declared directly on mappedEntity are found; an inherited or misspelled
            // mappedBy name is logged as fatal and yields null.
            return mappedEntity.getDeclaredField(mappingFieldName);
        }
        catch (Exception e)
        {
            log.fatal("getMappingField: mapped by field not found: " //NON-NLS
                    + mappedEntity.getSimpleName() + "." //NON-NLS
                    + mappingFieldName);
        }

        return null;
    }

    /**
     * Processes an entity field for relationships which are
     * mapped elsewhere (i.e. the non-mapping or set field).
     *
     * @param field is the entity field being processed.
     * @param relationshipsByMappingField is a map used to find relationships given
     * their mapping field.
     */
    private void processNonmappingField(
            Field field,
            Map<Field,EntityRelationship> relationshipsByMappingField)
    {
        // Handles the inverse side: for each relationship annotation with a mappedBy, the named
        // field is looked up on this field's target entity, and the relationship built from that
        // owning field takes this field as its non-mapping field.
        for (Annotation annotation : field.getAnnotations())
        {
            if (annotation instanceof ManyToMany)
            {
                String mappingFieldName = ((ManyToMany)annotation).mappedBy();
                if (mappingFieldName != null && !mappingFieldName.equals(""))
                {
                    Field mappingField = getMappingField(
                            mappingFieldName,
                            this.getReturnType(field));
                    // The map holds only relationships built from scanned entity classes, so an
                    // owning field in an entity that no provider lists finds nothing and only a
                    // warning is logged.
                    EntityRelationship relationship = relationshipsByMappingField.get(mappingField);
                    if (relationship == null)
                    {
                        log.warn("processNonmappingField: ManyToMany got null relationship for field " //NON-NLS
                                + field.getDeclaringClass().getSimpleName() 
                                + "." + field.getName() //NON-NLS
                                + ". Is the entity facade missing from the entity facade provider?"); //NON-NLS
                    }
                    else
                    {
                        // True for the collection sides, ManyToMany here and OneToMany below;
                        // OneToOne passes false.
                        relationship.setNonmappingField(field, true);
                    }
                }
            }
            else if (annotation instanceof OneToMany)
            {
                String mappingFieldName = ((OneToMany)annotation).mappedBy();
                if (mappingFieldName != null && !mappingFieldName.equals(""))
                {
                    Field mappingField = getMappingField(
                          mappingFieldName,
                         this.getReturnType(field));
                    EntityRelationship relationship = relationshipsByMappingField.get(mappingField);
                    if (relationship == null)
                    {
                        log.warn("processNonmappingField: OneToMany got null relationship for field " //NON-NLS
                                + field.getDeclaringClass().getSimpleName() 
                                + "." + field.getName() //NON-NLS
                                + ". Is the entity facade missing from the entity facade provider?"); //NON-NLS
                    }
                    else
                    {
                        relationship.setNonmappingField(field, true);
                    }
                }
                else
                    log.warn("processNonmappingField: OneToMany has no mappedBy attribute, field " //NON-NLS
                            + field.getDeclaringClass().getSimpleName()
                            + "." + field.getName()); //NON-NLS
            }
            else if (annotation instanceof OneToOne)
            {
                String mappingFieldName = ((OneToOne)annotation).mappedBy();
                if (mappingFieldName != null && !mappingFieldName.equals(""))
                {
                    Field mappingField = getMappingField(
                            mappingFieldName,
                             this.getReturnType(field));
                    EntityRelationship relationship = relationshipsByMappingField.get(mappingField);
                    if (relationship == null)
                    {
                        log.warn("processNonmappingField: OneToOne got null relationship for field " //NON-NLS
                                + field.getDeclaringClass().getSimpleName() 
                                + "." + field.getName() //NON-NLS
                                + ". Is the entity facade missing from the entity facade provider?"); //NON-NLS
                    }
                    else
                    {
                        relationship.setNonmappingField(field, false);
                    }
                }
            }
        }
    }

    /**
     * Collects entity classes from every registered EntityFacadeProvider; the set keeps a class
     * listed by several providers only once, null providers are skipped, and keys without the
     * Entity annotation are dropped.
     */
    private Set<Class> getEntityClasses()
    {
        Set<Class> entities = new HashSet<Class>();
        for (EntityFacadeProvider provider : pluginRegistry.getImplementationsFor(
                    null, EntityFacadeProvider.class))
        {
            if (provider != null)
            {
                for (Class entityClass : provider.getFacadeMap().keySet())
                {
                    if (isEntityBean(entityClass))
                        entities.add(entityClass);
                }
            }
            
        }

        return entities;
    }

    /**
     * Maps a CGLIB enhanced proxy class back to the entity class it extends.
     */
    @Override
    public Class resolveCglibEntity(Class clazz)
    {
        // A proxy class whose name contains EnhancerByCGLIB, such as Foo$$EnhancerByCGLIB$$x, maps
        // to its direct superclass Foo; any other class is returned unchanged.
        if (clazz.getSimpleName().contains("EnhancerByCGLIB")) //NON-NLS
            return clazz.getSuperclass();
        
        return clazz;
    }

    /**
     * Scans entities for their relationships.
     * The relationship data is built once and cached.
     */
    @Override
    public void initializeRelationshipData()
    {
        // The whole build runs under the lock, so concurrent callers wait, and later callers find
        // the finished cache and skip the build.
        synchronized (relationshipMutex)
        {
            // mappedToRelationships stays null until a build completes, or is reset after a
            // failure, so the scan runs once while this class stays loaded unless it throws.
            if (mappedToRelationships == null)
            {
                try
                {
                // Fresh collections replace any left over from a failed earlier attempt.
                relationships = new HashSet<EntityRelationship>();
                mappedToRelationships = new HashMap<Class,Set<EntityRelationship>>();
                mappedFromRelationships = new HashMap<Class,Set<EntityRelationship>>();
                fileStoreRelationships = new HashMap<Class,Set<FileStoreRelationship>>();
                mappedSpecialDeleteHandlers = new HashMap<Class,Method>();

                // First, find all entity beans
                Set<Class> entities = getEntityClasses();

                // Second, find all of the mapping relationship descriptors
                for (Class entityClass : entities)
                {
                    // All owning sides must be collected before the non-mapping pass, which finds
                    // each relationship through its mapping field.
                    for (Field field : entityClass.getDeclaredFields())
                        processMappingField(field);
                }
                
                // Build a map of relationship descriptors by mapping field
                Map<Field,EntityRelationship> relationshipsByMappingField = new HashMap<Field,EntityRelationship>();
                // Index for processNonmappingField, from owning field to the relationship built
                // from it.
                for (EntityRelationship relation : relationships)
                    relationshipsByMappingField.put(
                            relation.getMappingField(), 
                            relation);

                // Third, find all of the non-mapping relationship descriptors
                for (Class entityClass : entities)
                {
                    // Inverse fields are attached to the relationships found above; a mappedBy
                    // that matches nothing is only logged and changes no relationship.
                    for (Field field : entityClass.getDeclaredFields())
                        processNonmappingField(field, relationshipsByMappingField);
                }

                // Build the map-from and map-to sets 
                for (Class entityClass : entities)
                {
                    // Every scanned entity gets an empty set in all three maps, so a lookup for a
                    // known entity with no relationships returns an empty set rather than null.
                    mappedToRelationships.put(
                            entityClass, new HashSet<EntityRelationship>());
                    mappedFromRelationships.put(
                            entityClass, new HashSet<EntityRelationship>());
                    // Build the file store relationship map
                    fileStoreRelationships.put(
                            entityClass, new HashSet<FileStoreRelationship>());
                }

                // Checks only: a relationship whose entity is not among the scanned classes is
                // logged as an error and processing goes on.
                for (EntityRelationship relationship : relationships)
                {
                    Class clazz = relationship.getNonmappingEntity();
                    if (!mappedToRelationships.containsKey(clazz))
                        log.error("initializeRelationshipData: Non-mapping entity class " //NON-NLS
                                + clazz.getSimpleName()
                                + " is not in entities! " + relationship.toString()); //NON-NLS
                    clazz = relationship.getMappingEntity();
                    if (!mappedFromRelationships.containsKey(clazz))
                        log.error("initializeRelationshipData: Mapping entity class " //NON-NLS
                                + clazz.getSimpleName()
                                + " is not in entities! "  //NON-NLS
                                + relationship.toString());
                }

                // A relationship whose non-mapping entity was not scanned is left out of
                // mappedToRelationships.
                for (EntityRelationship relationship : relationships)
                    if (mappedToRelationships.containsKey(relationship.getNonmappingEntity()))
                        mappedToRelationships.get(relationship.getNonmappingEntity())
                            .add(relationship);

                // No containsKey guard here; the mapping entity given at construction is the
                // declaring class of a field read from a scanned entity.
                for (EntityRelationship relationship : relationships)
                    mappedFromRelationships.get(relationship.getMappingEntity())
                        .add(relationship);

                // Find special delete handlers if they exist.
                String specialDeleteHandler = "specialDeleteHandler";
                for (Class entityClass : entities)
                {
                    // The facade's runtime class is searched with getMethods, so inherited public
                    // methods count too; the first one named specialDeleteHandler with exactly one
                    // parameter is kept, whatever that parameter's type.
                    EntityFacade facade = entityHelperManager.getHelperFor(entityClass);
                    log.debug("initializeRelationshipData: look for special delete handler method " //NON-NLS
                            + specialDeleteHandler + " for " //NON-NLS
                            + entityClass.getCanonicalName() + " in " //NON-NLS
                            + (facade==null ? "null" : facade.toString())); //NON-NLS
                    if (facade != null)
                    {
                        for (Method m : facade.getClass().getMethods())
                        {
                            if (m.getName().equals(specialDeleteHandler)
                                    && m.getParameterTypes().length == 1)
                            {
                                log.debug("initializeRelationshipData: found " //NON-NLS
                                        + m.getName() + " in " //NON-NLS
                                        + facade.toString());
                                mappedSpecialDeleteHandlers.put(entityClass, m);
                                break;
                            }
                        }
                    }
                }

                // Must come after the per-entity sets are created above, because
                // processFileStoreField adds to the existing set of the declaring class.
                for (Class entityClass : entities)
                {
                    for (Field field : entityClass.getDeclaredFields())
                        processFileStoreField(field);
                }
                }
                catch (RuntimeException | Error e)
                {
                    // Resetting only the built flag makes the next call rebuild everything from
                    // scratch; the exception is rethrown unchanged.
                    mappedToRelationships = null;
                    throw e;
                }
            }

            // Runs on every call, not only the one that builds, whenever debug logging is on.
            if (log.isDebugEnabled())
            {
                StringBuffer buf = new StringBuffer("\n"); //NON-NLS
                buf.append("MappedToRelationships:\n"); //NON-NLS
                for (Map.Entry<Class,Set<EntityRelationship>> e : mappedToRelationships.entrySet())
                {
                    buf.append(String.format("  %s ->\n", e.getKey().getSimpleName())); //NON-NLS
                    for (EntityRelationship r : e.getValue())
                        buf.append(String.format("    %s\n", r.toString())); //NON-NLS
                }
                buf.append("\n"); //NON-NLS
                buf.append("MappedFromRelationships:\n"); //NON-NLS
                for (Map.Entry<Class,Set<EntityRelationship>> e : mappedFromRelationships.entrySet())
                {
                    buf.append(String.format("  %s ->\n", e.getKey().getSimpleName())); //NON-NLS
                    for (EntityRelationship r : e.getValue())
                        buf.append(String.format("    %s\n", r.toString())); //NON-NLS
                }
                log.debug("initializeRelationshipData:" + buf.toString()); //NON-NLS
            }
        }
    }

   /*
    * Returns the NON-mapping relationships for the given class. This is the set
    * of relationships in which the given class is mapped to other entities.
    */
   @Override
   public Set<EntityRelationship> getMappedToRelationshipsFor(
           Class clazz)
   {
       // Valid only after initializeRelationshipData, since the map is null until then; a proxy
       // class is first reduced to its entity class so it finds the same entry, and an unknown
       // class gives null after a fatal log entry.
       clazz = resolveCglibEntity(clazz);
       Set<EntityRelationship> result = mappedToRelationships.get(clazz);
       if (result == null)
           log.fatal("getMappedToRelationshipsFor: unexpected class " + clazz.getSimpleName() //NON-NLS
                   + ". Is EntityProvider correct?");
       return result;
   }

   /*
    * Returns the mapping relationships for the given class. This is the set
    * of relationships in which other entities are mapped to the given class.
    */
   @Override
   public Set<EntityRelationship> getMappedFromRelationshipsFor(
           Class clazz)
   {
       clazz = resolveCglibEntity(clazz);
       // Same rules as getMappedToRelationshipsFor, but keyed by the owning entity.
       Set<EntityRelationship> result = mappedFromRelationships.get(clazz);
       if (result == null)
           log.fatal("getMappedFromRelationshipsFor: unexpected class " + clazz.getSimpleName() //NON-NLS
                   + ". Is EntityProvider correct?");
       return result;
   }

   /*
    * Returns the LOS/filestore relationships for the given class. This is the set
    * of relationships in which the given class has a reference to a file.
    */
   @Override
   public Set<FileStoreRelationship> getFileStoreRelationshipsFor(
           Class clazz)
   {
       clazz = resolveCglibEntity(clazz);
       // Same rules as the other lookups; a scanned entity without FileStoreRef fields gets an
       // empty set.
       Set<FileStoreRelationship> result = fileStoreRelationships.get(clazz);
       if (result == null)
           log.fatal("getFileStoreRelationshipsFor: unexpected class " + clazz.getSimpleName() //NON-NLS
                   + ". Is EntityProvider correct?");
       return result;
   }
}
