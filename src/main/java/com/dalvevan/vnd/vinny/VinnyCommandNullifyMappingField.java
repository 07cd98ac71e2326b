package com.dalvevan.vnd.vinny;

import javax.persistence.EntityManager;

/**
 * Clears the owning side of a relationship: the mapping entity's field stops referring to the
 * nonmapping entity (removed from the collection, or set to null).
 */
public class VinnyCommandNullifyMappingField extends VinnyCommand
{
    private final EntityRelationship relationship;
    private final Object mappingEntity;
    private final Object nonmappingEntity;

    /**
     * @param relationship the relationship concerned.
     * @param mappingEntity the entity holding the owning field.
     * @param nonmappingEntity the entity the field refers to.
     */
    public VinnyCommandNullifyMappingField(EntityRelationship relationship, Object mappingEntity,
            Object nonmappingEntity)
    {
        this.relationship = relationship;
        this.mappingEntity = mappingEntity;
        this.nonmappingEntity = nonmappingEntity;
    }

    @Override
    public void execute(EntityManager em) throws Exception
    {
        clearReference(mappingEntity, relationship.getMappingField(),
                relationship.isMappingFieldIsCollection(), nonmappingEntity);
    }

    @Override
    public String toString()
    {
        return "NullifyMappingField " + relationship.getMappingField().getName() + " of " + mappingEntity
                + " -> " + nonmappingEntity;
    }
}
