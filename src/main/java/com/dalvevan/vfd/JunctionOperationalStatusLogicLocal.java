/*
 * Local EJB contract for reading and toggling the out-of-service state of one junction in a
 * detached junction array, which callers address either by the junction itself or by its row and
 * column.
 */
package com.dalvevan.vfd;

import com.dalvevan.api.vfd.dto.equipment.DetachedJunctionArray;
import com.dalvevan.api.vfd.dto.model.DetachedJunction;

import javax.ejb.Local;

@Local
public interface JunctionOperationalStatusLogicLocal {
    
    public boolean isOutOfService(DetachedJunctionArray detachedJunctionArray, DetachedJunction detachedJunction);

    public boolean isJunctionOutOfService(DetachedJunctionArray detachedJunctionArray, int row, int column);

    public void toggleJunctionOutofService(DetachedJunctionArray detachedJunctionArray, int row, int column);
    
    public void toggleOutofService(DetachedJunctionArray detachedJunctionArray, DetachedJunction detachedJunction);
}
