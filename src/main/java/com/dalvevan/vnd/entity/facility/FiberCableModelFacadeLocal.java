/*
 * Declares the local EJB contract for FiberCableModel entities: create, merge, fetch by id, list
 * all, and capped name search with optional case-insensitive matching.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.FiberCableModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface FiberCableModelFacadeLocal extends EntityFacade {
    public FiberCableModel create();

    public FiberCableModel edit(FiberCableModel item);

    public FiberCableModel find(Object id);

    public List<FiberCableModel> findAll();

    public List<FiberCableModel> findByName(String name, int maxItems, boolean ignoreCase);
}
