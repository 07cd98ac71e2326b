/*
 * Local EJB view of the CableJunctionArrayMating bean, declaring create, merge-style edit, lookup
 * by key and list-all operations.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.CableJunctionArrayMating;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CableJunctionArrayMatingFacadeLocal extends EntityFacade 
{
    CableJunctionArrayMating create();

    CableJunctionArrayMating edit(CableJunctionArrayMating linkCableTie);

    CableJunctionArrayMating find(Object id);

    List<CableJunctionArrayMating> findAll();
}
