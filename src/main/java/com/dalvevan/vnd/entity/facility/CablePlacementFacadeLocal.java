/*
 * Local contract for the placement facade, offering only create, edit, find and findAll, with no
 * name or filtered search for placements.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.placement.CablePlacement;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CablePlacementFacadeLocal extends EntityFacade {
        
    CablePlacement create();
    CablePlacement edit(CablePlacement item);
    CablePlacement find(Object id);

    List<CablePlacement> findAll();

    
    
}
