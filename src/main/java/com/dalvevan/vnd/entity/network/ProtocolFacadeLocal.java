/*
 * Local EJB contract for protocol persistence, adding typed create, edit, find and name-based
 * lookups to EntityFacade.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ProtocolFacadeLocal extends EntityFacade {
    Protocol create();

    Protocol edit(Protocol protocol);

    Protocol find(Object id);

    Protocol findByName(String name);

    List<Protocol> findAll();
    
    boolean isProtocolMultiPoint(String protocolName);
}
