/*
 * Declares the local EJB contract for FiberBundleCableModel entities: create, merge, fetch by id,
 * list all, and search by name with an optional result cap and case-insensitive matching.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.FiberBundleCableModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface FiberBundleCableModelFacadeLocal extends EntityFacade {
    public FiberBundleCableModel create();

    public FiberBundleCableModel edit(FiberBundleCableModel item);

    public FiberBundleCableModel find(Object id);

    public List<FiberBundleCableModel> findAll();

    public List<FiberBundleCableModel> findByName(String name, int maxItems, boolean ignoreCase);
}
