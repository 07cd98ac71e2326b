/*
 * Local EJB contract implemented by PortOperationalStatusFacade, offering only create, edit and
 * find by key on top of EntityFacade.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.PortOperationalStatus;

import javax.ejb.Local;

@Local
public interface PortOperationalStatusFacadeLocal extends EntityFacade {

    public PortOperationalStatus create();

    public PortOperationalStatus edit(PortOperationalStatus portOperationalStatus);

    public PortOperationalStatus find(Object id);
}
