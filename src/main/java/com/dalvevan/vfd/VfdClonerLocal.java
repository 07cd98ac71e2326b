package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

import javax.ejb.Local;

/**
 * Interface to our cloner to clone things and add them to different containers.
 */
@Local
public interface VfdClonerLocal {

    /**
     * Clone a piece of equipment inside a given container.
     *
     * @param equipment  The equipment to clone.
     * @param port       The port to create the equipment on.
     * @param placement  The placement of the clone.
     */
    void cloneEquipmentInContainer(Equipment equipment, int port, VfdItemPlacement placement);

    // clone a piece of equipment
    Equipment cloneEquipment(Equipment equipment);

    /**
     * Clone a piece of equipment inside a given container.  The last
     * parameter controls whether or not models are cloned as well.
     *
     * @param equipment  The equipment to clone.
     * @param port       The port to create the equipment on.
     * @param placement  The placement of the clone.
     * @param cloneModel control whether or not to clone model entities attached to this equipment
     * @see VfdClonerLocal#cloneEquipment(com.dalvevan.vfd.entity.equipment.Equipment)
     */
    public void cloneEquipmentInContainer(Equipment equipment, int port, VfdItemPlacement placement, boolean cloneModel);

    // clone a piece of equipment, optionally cloning its model
    public Equipment cloneEquipment(Equipment equipment, boolean cloneModel);

    // clone a container
    public VfdContainer cloneContainer(VfdContainer c, boolean cloneModel);

    /**
     * Clone the {@link Mast} given as a parameter to this method and place it in a container.
     *
     * @param mast        mast to clone
     * @param containerId id of the container to place the clone in
     * @param placement   placement of the clone
     * @param cloneModel  control whether or not to clone model entities attached to this equipment
     */
    void cloneMast(Mast mast, int containerId, VfdItemPlacement placement, boolean cloneModel);

    /**
     * Clone the sector (antenna) given as a parameter to this method and place it in a mast.
     *
     * @param sector       sector (antenna) to clone
     * @param mastId       id of the mast to place the clone on
     * @param verticalPos  vertical location on the mast
     * @param pathLocation location of the clone
     * @param cloneModel   control whether or not to clone model entities attached to this equipment
     */
    void cloneAntennaInMast(Antenna sector, int mastId, double verticalPos, VfdItemLocation pathLocation, boolean cloneModel);

}
