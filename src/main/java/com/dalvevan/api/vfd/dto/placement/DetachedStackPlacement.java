package com.dalvevan.api.vfd.dto.placement;

import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemPlacement;

/**
 * Detached view of the placement of an item in a stack, at height z above its base.
 */
public interface DetachedStackPlacement extends DetachedVfdItemPlacement {

    double getZ();
}
