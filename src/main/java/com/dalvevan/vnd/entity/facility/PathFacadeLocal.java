package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Path;

import java.util.Set;

import javax.ejb.Local;

/** Access to a Path. */
@Local
public interface PathFacadeLocal extends EntityFacade {

    /** Create new attached instance with default values. */
    Path create();

    /** Save t to the database; t must exist in the database. */
    Path edit(Path t);

    /**
     * Locate instance by primary key.
     *
     * @param id corresponds to Path.id 
     */
    Path find(Object id);

	/** Highest sequence number among the given paths, or 0 if there are none. */
	int getNextSequence(Set<Path> paths);

}
