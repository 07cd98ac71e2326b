package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.PortClassification;

import javax.ejb.Local;

/** Access to PortClassification. */
@Local
public interface PortClassificationFacadeLocal extends EntityFacade {

    /** Create new attached instance with default values. */
    PortClassification create();

    /** Save x to the database; x must exist in the database. */
    PortClassification edit(PortClassification x);

	/**
     * Locate instance by primary key.
     *
     * @param id corresponds to PortClassification.id 
     */
    PortClassification find(Object id);

}
