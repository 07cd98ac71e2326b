package com.dalvevan.vnd.vinny;

import com.dalvevan.api.vnd.CascadeBehaviorEnum;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A JPA relationship between two entity classes as Vinny sees it. The mapping side is the owning
 * field (ManyToOne, or ManyToMany/OneToOne without mappedBy) on the mapping entity; the nonmapping
 * side is the entity the field refers to and, when one exists, the inverse field there that names
 * the mapping field in mappedBy. The cascade settings say what deleting one side does to the other:
 * "cascade" applies to mapping entities when the nonmapping entity is deleted, "reverse cascade" to
 * nonmapping entities when the mapping entity is deleted. Equality is identity, because the inverse
 * field is attached after the relationship has been collected.
 */
public class EntityRelationship
{
    private final Field mappingField;
    private final Class mappingEntity;
    private final boolean mappingFieldIsCollection;
    private final Class nonmappingEntity;
    private final boolean reverseCascade;
    private final String reverseCascadeMethod;
    private final CascadeBehaviorEnum reverseCascadeBehavior;
    private final boolean cascade;
    private final String cascadeMethod;
    private final CascadeBehaviorEnum cascadeBehavior;

    private Field nonmappingField;
    private boolean nonmappingFieldIsCollection;

    /**
     * @param mappingField the owning field.
     * @param mappingEntity the class declaring the owning field.
     * @param mappingFieldIsCollection whether the owning field holds a collection.
     * @param nonmappingEntity the class the owning field refers to (its element class for a
     *        collection).
     * @param reverseCascade whether deleting the mapping entity deletes the nonmapping entities.
     * @param reverseCascadeMethod facade method deciding the reverse cascade, or null.
     * @param reverseCascadeBehavior behaviour when the reverse cascade method cannot be found.
     * @param cascade whether deleting the nonmapping entity deletes the mapping entities.
     * @param cascadeMethod facade method deciding the cascade, or null.
     * @param cascadeBehavior behaviour when the cascade method cannot be found.
     */
    public EntityRelationship(Field mappingField, Class mappingEntity, boolean mappingFieldIsCollection,
            Class nonmappingEntity, boolean reverseCascade, String reverseCascadeMethod,
            CascadeBehaviorEnum reverseCascadeBehavior, boolean cascade, String cascadeMethod,
            CascadeBehaviorEnum cascadeBehavior)
    {
        this.mappingField = mappingField;
        this.mappingEntity = mappingEntity;
        this.mappingFieldIsCollection = mappingFieldIsCollection;
        this.nonmappingEntity = nonmappingEntity;
        this.reverseCascade = reverseCascade;
        this.reverseCascadeMethod = reverseCascadeMethod;
        this.reverseCascadeBehavior = reverseCascadeBehavior;
        this.cascade = cascade;
        this.cascadeMethod = cascadeMethod;
        this.cascadeBehavior = cascadeBehavior;
    }

    /**
     * Attaches the inverse field of the nonmapping entity.
     *
     * @param field the field whose mappedBy names the mapping field.
     * @param isCollection whether that field holds a collection.
     */
    public void setNonmappingField(Field field, boolean isCollection)
    {
        this.nonmappingField = field;
        this.nonmappingFieldIsCollection = isCollection;
    }

    public Field getMappingField()
    {
        return mappingField;
    }

    public Class getMappingEntity()
    {
        return mappingEntity;
    }

    public boolean isMappingFieldIsCollection()
    {
        return mappingFieldIsCollection;
    }

    public Class getNonmappingEntity()
    {
        return nonmappingEntity;
    }

    /**
     * @return the inverse field, or null when the nonmapping entity has none.
     */
    public Field getNonmappingField()
    {
        return nonmappingField;
    }

    public boolean isNonmappingFieldIsCollection()
    {
        return nonmappingFieldIsCollection;
    }

    public boolean isReverseCascadeDelete()
    {
        return reverseCascade;
    }

    public String getReverseCascadeDeleteMethod()
    {
        return reverseCascadeMethod;
    }

    public CascadeBehaviorEnum getReverseCascadeBehavior()
    {
        return reverseCascadeBehavior;
    }

    public boolean isCascadeDelete()
    {
        return cascade;
    }

    public String getCascadeDeleteMethod()
    {
        return cascadeMethod;
    }

    public CascadeBehaviorEnum getCascadeBehavior()
    {
        return cascadeBehavior;
    }

    /**
     * @return the public getter of the owning field ("get" + field name) on the mapping entity, or
     *         null when there is none.
     */
    public Method getMappingFieldGetter()
    {
        return findGetter(mappingEntity, mappingField);
    }

    /**
     * @return the public getter of the inverse field on the class declaring it, or null when there
     *         is no inverse field or no getter.
     */
    public Method getNonmappingFieldGetter()
    {
        if (nonmappingField == null)
            return null;
        return findGetter(nonmappingField.getDeclaringClass(), nonmappingField);
    }

    /**
     * Finds the public no-argument getter named after the field, e.g. "getLocations" for
     * "locations".
     */
    static Method findGetter(Class clazz, Field field)
    {
        if (clazz == null || field == null)
            return null;
        String name = "get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
        try
        {
            return clazz.getMethod(name);
        }
        catch (NoSuchMethodException e)
        {
            return null;
        }
    }

    @Override
    public String toString()
    {
        return String.format("Relationship from %s.%s%s to %s%s (cascade %s%s, reverse cascade %s%s)",
                mappingEntity == null ? null : mappingEntity.getSimpleName(),
                mappingField == null ? null : mappingField.getName(),
                mappingFieldIsCollection ? "[]" : "",
                nonmappingEntity == null ? null : nonmappingEntity.getSimpleName(),
                nonmappingField == null ? "" : "." + nonmappingField.getName()
                        + (nonmappingFieldIsCollection ? "[]" : ""),
                cascade, cascadeMethod == null ? "" : " via " + cascadeMethod,
                reverseCascade, reverseCascadeMethod == null ? "" : " via " + reverseCascadeMethod);
    }
}
