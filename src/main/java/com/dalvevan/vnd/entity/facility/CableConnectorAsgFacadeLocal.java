/*
 * Local view of the CableConnectorAsg bean; it extends KeyedFacade and declares create, edit, find
 * and findAll.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.model.CableConnectorAsg;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CableConnectorAsgFacadeLocal extends KeyedFacade {

    CableConnectorAsg create();

    CableConnectorAsg edit(CableConnectorAsg asg);

    CableConnectorAsg find(Object id);

    List<CableConnectorAsg> findAll();
}
