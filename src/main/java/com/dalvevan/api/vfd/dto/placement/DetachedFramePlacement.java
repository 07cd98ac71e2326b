package com.dalvevan.api.vfd.dto.placement;

import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemPlacement;

/**
 * Detached view of the placement of an item in a frame, at x across and height z above its base.
 */
public interface DetachedFramePlacement extends DetachedVfdItemPlacement {

    double getX();

    double getZ();
}
