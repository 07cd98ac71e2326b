/*
 * Local EJB view of the operational status facade. Unlike the other junction facades it can
 * delete, but it has no listing or search methods.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.JunctionOperationalStatus;

import javax.ejb.Local;

@Local
public interface JunctionOperationalStatusFacadeLocal extends EntityFacade {
     public JunctionOperationalStatus create();

     public void delete(JunctionOperationalStatus junctionOperationalStatus);

     public JunctionOperationalStatus edit(JunctionOperationalStatus junctionOperationalStatus);

     public JunctionOperationalStatus find(Object id);
}
