package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.OpticalPortDescription;

import java.util.List;

import javax.ejb.Local;

/**
 * Local view of OpticalPortDescription persistence. In findByDevice, a maxItems of zero or less
 * returns every match for the device.
 */
@Local
public interface OpticalPortDescriptionFacadeLocal extends EntityFacade {

    /** Create new attached instance. */
    OpticalPortDescription create();
    
    /** Save ix to the database; ix must exist in database. */
    OpticalPortDescription edit(OpticalPortDescription ix);

    /**
     * Locate instance by primary key.
     *
     * @param id corresponds to OpticalPortDescription.id
     */
    OpticalPortDescription find(Object id);

    /** Locate all - note that some tables may be too large for this method. */
    List<OpticalPortDescription> findAll();

    /** Find all OpticalPortDescription objects that refer to the supplied device.*/
    List <OpticalPortDescription> findByDevice (Object deviceId, int maxItems);

}
