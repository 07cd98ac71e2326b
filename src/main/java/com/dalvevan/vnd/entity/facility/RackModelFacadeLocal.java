package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.RackModel;

import java.util.List;

import javax.ejb.Local;

/**
 * Local interface for {@link RackModel} EJB
 * Provides the following CRUD operations:
 * <ul>
 * <li>Create</li>
 * <li>Search by name by specific name</li>
 * </ul>
 */
@Local
public interface RackModelFacadeLocal extends EntityFacade {
    /**
     * create persists immediately. Use the instance returned by edit afterwards.
     */
    RackModel create();
    RackModel edit(RackModel rackModel);
    RackModel find(Object id);
    List<RackModel> findAll();
    List<RackModel> findByName(String name, int maxItems, boolean ignoreCase);
}
