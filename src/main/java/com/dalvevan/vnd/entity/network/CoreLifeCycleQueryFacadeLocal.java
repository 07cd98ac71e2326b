/*
 * Local EJB view of the life cycle query facade, adding nothing to QueryFacade.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.vnd.QueryFacade;

import javax.ejb.Local;

@Local
public interface CoreLifeCycleQueryFacadeLocal extends QueryFacade {

}
