/*
 * Local EJB contract for creating, editing, finding and listing containment entities, matched one
 * to one by the stateless facade.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.placement.VfdItemContainment;

import java.util.List;

import javax.ejb.Local;

@Local
public interface VfdItemContainmentFacadeLocal extends EntityFacade {
    VfdItemContainment create();

    VfdItemContainment edit(VfdItemContainment item);

    VfdItemContainment find(Object id);

    List<VfdItemContainment> findAll();
}
