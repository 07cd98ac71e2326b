package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.placement.RackPlacement;

import java.util.List;

import javax.ejb.Local;

/**
 * Local interface for accessing {@link RackPlacement} entities
 * Provides the following CRUD operations:
 * <ul>
 * <li>Create</li>
 * <li>Find by ID</li>
 * <li>List all</li>
 * </ul>
 */
@Local
public interface RackPlacementFacadeLocal extends EntityFacade {
    /**
     * create returns an already persisted, empty placement. Use the instance returned by edit
     * afterwards.
     */
    RackPlacement create();
    RackPlacement edit(RackPlacement rackPlacement);
    RackPlacement find(Object id);
    List<RackPlacement> findAll();
}
