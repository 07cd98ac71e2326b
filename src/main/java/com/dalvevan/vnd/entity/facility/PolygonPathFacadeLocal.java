package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.PolygonPath;

import javax.ejb.Local;

/** Access to a PolygonPath. */
@Local
public interface PolygonPathFacadeLocal extends EntityFacade {

    /** Create new attached instance with default values. */
    PolygonPath create();

    /** Save t to the database; t must exist in the database. */
    PolygonPath edit(PolygonPath t);

    /**
     * Locate instance by primary key.
     *
     * @param id corresponds to PolygonPath.id 
     */
    PolygonPath find(Object id);

}
