/*
 * Local EJB view of the security query facade; it adds nothing to QueryFacade.
 */
package com.dalvevan.security.entity;

import com.dalvevan.vnd.QueryFacade;

import javax.ejb.Local;

@Local
public interface SecurityQueryFacadeLocal extends QueryFacade {
}
