/*
 * Local EJB view through which the shared-object-reference query facade is injected; it adds
 * nothing to QueryFacade.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.vnd.QueryFacade;

import javax.ejb.Local;

@Local
public interface SharedObjectReferenceQueryFacadeLocal extends QueryFacade {

}
