/*
 * Declares the local EJB contract for FramePlacement entities: create, merge, id lookup and
 * listing, with no name search.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.placement.FramePlacement;

import java.util.List;

import javax.ejb.Local;

@Local
public interface FramePlacementFacadeLocal extends EntityFacade {
    public FramePlacement create();

    public FramePlacement edit(FramePlacement item);

    public FramePlacement find(Object id);

    public List<FramePlacement> findAll();
}
