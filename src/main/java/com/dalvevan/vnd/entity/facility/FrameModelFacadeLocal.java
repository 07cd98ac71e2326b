/*
 * Declares the local EJB contract for FrameModel entities: create, merge, id lookup, listing, and
 * name search with a cap and a case option.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.FrameModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface FrameModelFacadeLocal extends EntityFacade {
    public FrameModel create();

    public FrameModel edit(FrameModel item);

    public FrameModel find(Object id);

    public List<FrameModel> findAll();

    public List<FrameModel> findByName(String name, int maxItems, boolean ignoreCase);
}
