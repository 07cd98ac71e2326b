package com.dalvevan.api.vnd.dto.lifecycle;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a life-cycle state, named "primary/name" (for example "Sketch/None").
 */
public interface DetachedLifeCycleState extends DetachedEntity {

    /**
     * The allowed primary state names, in life-cycle order.
     */
    String[] PRIMARY_STATE_NAMES = {"Sketch", "Planned", "Active", "Decommissioned"};

    String getPrimaryStateName();

    String getName();

    String getFullName();

    boolean isInherited();
}
