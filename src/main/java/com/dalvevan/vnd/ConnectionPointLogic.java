/*
 * Reorders and removes the interim connection points of a sublink and renumbers orderInSublink on
 * the points that stay, using consecutive values from 0 in the collection's iteration order. A
 * move reloads the point through the facade of its concrete type and finds its index. It clamps
 * the target index, takes the point out, renumbers the others around the target slot and adds the
 * point back. A removal detaches the point, deletes it by id through its type's facade and
 * renumbers the points that remain.
 */
package com.dalvevan.vnd;

import com.dalvevan.vnd.entity.network.ConnectionPoint;
import com.dalvevan.vnd.entity.network.DevicePortConnectionPoint;
import com.dalvevan.vnd.entity.network.DevicePortConnectionPointFacadeLocal;
import com.dalvevan.vnd.entity.network.JunctionArrayConnectionPoint;
import com.dalvevan.vnd.entity.network.JunctionArrayConnectionPointFacadeLocal;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.entity.network.SublinkFacadeLocal;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * class to put logic related to connection points inside here
 */

@Stateless
public class ConnectionPointLogic implements ConnectionPointLogicLocal {

    private static final Logger log = Logger.getLogger(ConnectionPointLogic.class);

    @EJB
    private SublinkFacadeLocal sublinkFacade;

    /**
     * Used to reload device-port points during a move and to delete them on removal.
     */
    @EJB
    private DevicePortConnectionPointFacadeLocal dpConnectionPointFacade;

    /**
     * Used to reload junction-array points during a move and to delete them on removal.
     */
    @EJB
    private JunctionArrayConnectionPointFacadeLocal jaConnectionPointFacade;

    /**
     * Moves connection point
     *
     * @param cp CP to move
     * @param positions just put here positive number if moving forward, negative if moving backward
     */
    @Override
    public void moveConnectionPoint(ConnectionPoint cp, int positions) {
        Object o = cp;
        log.debug("moveConnectionPoint - called with cp " + o + " positions " + positions);
        Sublink sublink = null;
        // reload the connection point through the facade of its concrete type
        if (o instanceof DevicePortConnectionPoint) {
            DevicePortConnectionPoint dpcp = dpConnectionPointFacade.find(((ConnectionPoint) o).getId());
            o = dpcp;
            sublink = dpcp.getSublink();
        } else if (o instanceof JunctionArrayConnectionPoint) {
            JunctionArrayConnectionPoint jacp = jaConnectionPointFacade.find(((ConnectionPoint) o).getId());
            o = jacp;
            sublink = jacp.getSublink();
        }
        // Counts up to the point's index in iteration order, and ends equal to the number of
        // points when the point is not in the sublink.
        int foundPos = 0;
        int totalCps = sublink.getInterimConnectionPoints().size();
        for (ConnectionPoint sublinkCP : sublink.getInterimConnectionPoints()) {
            if (sublinkCP.equals(o)) {
                break;
            } else {
                foundPos++;
            }
        }
        // When the point is not found, the loop has counted every point: with 4 points and no
        // match, foundPos is 4, and the method returns without changing anything.
        if (foundPos >= totalCps) {
            log.error("moveConnectionPoint - ConnectionPont " + o + " not found in a sublink");
            log.debug("moveConnectionPoint - returning");
            return;
        }
        // The target is clamped to 0 to totalCps-1. With 5 points and the point at index 1,
        // positions +10 gives 11, clamped to 4; positions -3 gives -2, clamped to 0.
        int intendedPos = foundPos + positions;

        // boundaries alert
        if (intendedPos >= totalCps) {
            intendedPos = totalCps - 1;
        }
        if (intendedPos < 0) {
            intendedPos = 0;
        }
        // remove cp in our sublink and reenumerate all interim connection
        // points in a sublink
        log.trace("moveConnectionPoint - Removing cp " + o + " from sublink " + sublink);
        // The point is removed first so that the loop numbers only the other points. When the
        // counter reaches the target index, the moved point takes that number and the rest shift
        // up by one.
        sublink.removeFromInterimConnectionPoints((ConnectionPoint) o);
        int newOrder = 0;
        // Example: with points A, B, C, D, moving B by +2 targets index 3. After removal A, C and
        // D get 0, 1 and 2, the loop ends with newOrder at 3, and the check after the loop gives B
        // order 3, the last place.
        for (ConnectionPoint sublinkCP : sublink.getInterimConnectionPoints()) {
            if (newOrder == intendedPos) {
                ((ConnectionPoint) o).setOrderInSublink(newOrder);
                log.trace("moveConnectionPoint - setting order in cp " + o + " to " + newOrder);
                newOrder++;
            }
            sublinkCP.setOrderInSublink(newOrder);
            log.trace("moveConnectionPoint - setting order in cp " + sublinkCP + " to " + newOrder);
            newOrder++;
        }
        // moved to the last position
        if (newOrder == intendedPos) {
            ((ConnectionPoint) o).setOrderInSublink(newOrder);
            log.trace("moveConnectionPoint - setting order in cp " + o + " to " + newOrder);
        }
        // The point goes back into the sublink with its new order already set.
        sublink.addToInterimConnectionPoints((ConnectionPoint) o);
        log.trace("moveConnectionPoint - Adding cp " + o + " back to sublink " + sublink);
        log.debug("moveConnectionPoint - returning");
    }

    /**
     * Remove connection point from a sublink
     *
     * @param cp connection point to remove
     */
    @Override
    public void removeConnectionPoint(ConnectionPoint cp) {
        log.debug("removeConnectionPoint - called with cp " + cp);

        // A point that has no sublink is only logged as an error. Nothing is deleted or
        // renumbered.
        Sublink sublink = cp.getSublink();
        if (sublink != null) {
            log.trace("removeConnectionPoint - removing " + cp + " from sublink " + sublink);
            // Detaching comes before the delete, so the renumbering below no longer counts this
            // point.
            sublink.removeFromInterimConnectionPoints(cp);
            // The point is deleted by id through the facade of its concrete type. Points of any
            // other subtype are only detached from the sublink.
            if ((Object) cp instanceof JunctionArrayConnectionPoint) {
                log.trace("removeConnectionPoint - Deleting JunctionArrayConnectionPoint " + cp);
                jaConnectionPointFacade.deleteJunctionArrayConnectionPoint(cp.getId());
            } else if ((Object) cp instanceof DevicePortConnectionPoint) {
                log.trace("removeConnectionPoint - Deleting DevicePortConnectionPoint " + cp);
                dpConnectionPointFacade.deleteDevicePortConnectionPoint(cp.getId());
            }
            // Reenumerate
            int newOrder = 0;
            // Closes the gap left by the removal. Orders 0, 1, 2, 3 with point 1 removed leave 0,
            // 2, 3, which are renumbered to 0, 1, 2 in iteration order.
            for (ConnectionPoint sublinkCP : sublink.getInterimConnectionPoints()) {
                log.trace("removeConnectionPoint - setting new order for " + sublinkCP + " in sublink " + sublink
                        + " to " + newOrder);
                sublinkCP.setOrderInSublink(newOrder++);
            }
        } else {
            log.error("removeConnectionPoint - ConnectionPont " + cp + " not found in a sublink");
        }

        log.debug("removeConnectionPoint - returning");
    }

}
