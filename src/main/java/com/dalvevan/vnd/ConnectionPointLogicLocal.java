package com.dalvevan.vnd;

import com.dalvevan.vnd.entity.network.ConnectionPoint;

import javax.ejb.Local;

/**
 * Reorders and removes connection points within a sublink, keeping their orders numbered from 0
 * without gaps.
 */
@Local
public interface ConnectionPointLogicLocal {

    /**
     * Moves connection point
     *
     * @param cp CP to move
     * @param positions just put here positive number if moving forward, negative if moving backward
     */
    public void moveConnectionPoint(ConnectionPoint cp, int positions);

    /**
     * Remove connection point from a sublink
     *
     * @param cp connection point to remove
     */
    public void removeConnectionPoint(ConnectionPoint cp);
}
