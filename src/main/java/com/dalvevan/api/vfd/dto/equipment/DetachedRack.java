package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a rack.
 */
public interface DetachedRack extends DetachedEquipment {

    double getTopClearance();

    double getBottomClearance();

    double getLeftClearance();

    double getRightClearance();
}
