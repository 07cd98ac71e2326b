package com.dalvevan.api.vfd.dto.placement;

import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemPlacement;
import com.dalvevan.api.vfd.dto.model.DetachedSlotDescription;

/**
 * Detached view of the placement of a card in a device slot (and a second slot for a
 * double-width card).
 */
public interface DetachedDevicePlacement extends DetachedVfdItemPlacement {

    DetachedSlotDescription getFirstSlot();

    DetachedSlotDescription getSecondSlot();
}
