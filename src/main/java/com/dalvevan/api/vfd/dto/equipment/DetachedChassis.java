package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a chassis.
 */
public interface DetachedChassis extends DetachedDevice {

    double getTopClearance();

    double getBottomClearance();

    double getLeftClearance();

    double getRightClearance();
}
