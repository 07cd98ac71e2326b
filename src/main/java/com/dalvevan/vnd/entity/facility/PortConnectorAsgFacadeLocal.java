/*
 * Local EJB contract implemented by PortConnectorAsgFacade: create, edit, find by key and list
 * all, on top of KeyedFacade.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;

import java.util.List;

import javax.ejb.Local;

@Local
public interface PortConnectorAsgFacadeLocal extends KeyedFacade {

    public PortConnectorAsg create();

    public PortConnectorAsg edit(PortConnectorAsg item);

    public PortConnectorAsg find(Object id);

    public List<PortConnectorAsg> findAll();

}
