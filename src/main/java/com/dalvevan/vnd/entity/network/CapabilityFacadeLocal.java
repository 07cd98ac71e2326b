package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CapabilityFacadeLocal extends EntityFacade {

    Capability edit(Capability capability);

    Capability find(Object id);

    /**
     * Find a Capability by name (using ignoreCase).
     * If there is no capability by that name, a new one will be created,
     * and the name setup as given.
     * @param name
     */
    Capability findOrCreate(String name);

    List<Capability> findAll();

    /**
     * maxItems caps the result size; ignoreCase selects the case-insensitive named query.
     */
    List<Capability> findByName(String name, int maxItems, boolean ignoreCase);

}
