/*
 * Local EJB view of the Bandwidth facade, adding typed create, edit, find and findAll methods to
 * EntityFacade.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.EntityFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface BandwidthFacadeLocal extends EntityFacade {

    Bandwidth create();

    Bandwidth edit(Bandwidth bandwidth);

    Bandwidth find(Object id);

    List<Bandwidth> findAll();

}
