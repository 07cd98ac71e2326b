/*
 * Local EJB view of the BaylineLocation bean, declaring its create, merge-style edit, lookup by
 * key and list-all operations.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.placement.BaylineLocation;

import java.util.List;

import javax.ejb.Local;

@Local
public interface BaylineLocationFacadeLocal extends EntityFacade
{
    BaylineLocation create();

    BaylineLocation edit(BaylineLocation rack);

    BaylineLocation find(Object key);

    List<BaylineLocation> findAll();

}
