/*
 * Local EJB view of QueryFacade that adds no members of its own.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vnd.QueryFacade;

import javax.ejb.Local;

@Local
public interface FacilityQueryFacadeLocal extends QueryFacade {
    
}
