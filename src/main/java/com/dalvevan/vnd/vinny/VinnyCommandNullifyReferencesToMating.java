package com.dalvevan.vnd.vinny;

import com.dalvevan.vfd.entity.equipment.Mating;

import javax.persistence.EntityManager;

/**
 * Takes a mating out of the mating lists of its A and Z equipment, so neither keeps a reference to
 * the mating when it is deleted.
 */
public class VinnyCommandNullifyReferencesToMating extends VinnyCommand
{
    private final Mating mating;

    public VinnyCommandNullifyReferencesToMating(Mating mating)
    {
        this.mating = mating;
    }

    @Override
    public void execute(EntityManager em)
    {
        if (mating.getAEquipment() != null)
            mating.getAEquipment().removeFromAMatings(mating);
        if (mating.getZEquipment() != null)
            mating.getZEquipment().removeFromZMatings(mating);
    }

    @Override
    public String toString()
    {
        return "NullifyReferencesToMating " + mating;
    }
}
