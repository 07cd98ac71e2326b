package com.dalvevan.api.vfd.dto.facility;

/**
 * Detached view of the placement of an item on a bayline.
 */
public interface DetachedBaylineLocation extends DetachedVfdItemPlacement {

    double getX();
}
