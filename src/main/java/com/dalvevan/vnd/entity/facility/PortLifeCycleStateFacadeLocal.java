/*
 * Local EJB contract implemented by PortLifeCycleStateFacade, limited to create, edit and find by
 * key on top of EntityFacade.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.PortLifeCycleState;

import javax.ejb.Local;

@Local
public interface PortLifeCycleStateFacadeLocal extends EntityFacade {

    public PortLifeCycleState create();

    public PortLifeCycleState edit(PortLifeCycleState portLifeCycleState);

    public PortLifeCycleState find(Object id);
}
