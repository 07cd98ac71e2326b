package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a frame.
 */
public interface DetachedFrame extends DetachedEquipment {

    double getTopClearance();

    double getBottomClearance();

    double getLeftClearance();

    double getRightClearance();
}
