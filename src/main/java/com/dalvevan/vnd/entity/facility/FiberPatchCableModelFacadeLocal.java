/*
 * Declares the local EJB contract for FiberPatchCableModel entities: create, merge, fetch by id,
 * list all, and name search with a result cap and a case option.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.FiberPatchCableModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface FiberPatchCableModelFacadeLocal extends EntityFacade {
    public FiberPatchCableModel create();

    public FiberPatchCableModel edit(FiberPatchCableModel item);

    public FiberPatchCableModel find(Object id);

    public List<FiberPatchCableModel> findAll();

    public List<FiberPatchCableModel> findByName(String name, int maxItems, boolean ignoreCase);
}
