package com.dalvevan.vfd;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.vfd.entity.equipment.Equipment;

/**
 * Refinement asking that the cable use ports on one face (front, back...) of the equipment.
 */
public class FaceRefinement extends Refinement
{
    private final Face face;

    public FaceRefinement(Equipment equipment, Face face)
    {
        super(equipment);
        this.face = face;
    }

    public Face getFace()
    {
        return face;
    }

    @Override
    public String toString()
    {
        return "FaceRefinement [equipment=" + getEquipment() + ", face=" + face + "]";
    }
}
