package com.dalvevan.vnd.vinny;

import javax.persistence.EntityManager;

/**
 * Clears the inverse side of a relationship: the nonmapping entity's field stops referring to the
 * mapping entity. Nothing is done when the relationship has no inverse field.
 */
public class VinnyCommandNullifyNonmappingField extends VinnyCommand
{
    private final EntityRelationship relationship;
    private final Object nonmappingEntity;
    private final Object mappingEntity;

    /**
     * @param relationship the relationship concerned.
     * @param nonmappingEntity the entity holding the inverse field.
     * @param mappingEntity the entity the inverse field refers to.
     */
    public VinnyCommandNullifyNonmappingField(EntityRelationship relationship, Object nonmappingEntity,
            Object mappingEntity)
    {
        this.relationship = relationship;
        this.nonmappingEntity = nonmappingEntity;
        this.mappingEntity = mappingEntity;
    }

    @Override
    public void execute(EntityManager em) throws Exception
    {
        if (relationship.getNonmappingField() == null)
            return;
        clearReference(nonmappingEntity, relationship.getNonmappingField(),
                relationship.isNonmappingFieldIsCollection(), mappingEntity);
    }

    @Override
    public String toString()
    {
        return "NullifyNonmappingField "
                + (relationship.getNonmappingField() == null ? "(none)" : relationship.getNonmappingField().getName())
                + " of " + nonmappingEntity + " -> " + mappingEntity;
    }
}
