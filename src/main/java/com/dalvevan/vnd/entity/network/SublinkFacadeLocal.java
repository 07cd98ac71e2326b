/*
 * Local EJB contract for sublink persistence on top of KeyedFacade, adding deletion by id.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface SublinkFacadeLocal extends KeyedFacade
{
    Sublink create();

    Sublink edit(Sublink Sublink);

    Sublink find(Object id);
    
    List<Sublink> findAll();
    
    /**
     * Takes a primitive long, so a null id cannot reach the lookup.
     */
    void deleteSublink(long id);
}
