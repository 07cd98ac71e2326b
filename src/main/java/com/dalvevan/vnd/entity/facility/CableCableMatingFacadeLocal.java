/*
 * Local EJB view of the CableCableMating bean, declaring create, merge-style edit, lookup by key
 * and list-all operations.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.CableCableMating;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CableCableMatingFacadeLocal extends EntityFacade 
{
    CableCableMating create();

    CableCableMating edit(CableCableMating linkCableTie);

    CableCableMating find(Object id);

    List<CableCableMating> findAll();
}
