/*
 * Local EJB view of a network query facade, adding nothing to QueryFacade.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.vnd.QueryFacade;

import javax.ejb.Local;

@Local
public interface CoreNetworkQueryFacadeLocal extends QueryFacade {

}
