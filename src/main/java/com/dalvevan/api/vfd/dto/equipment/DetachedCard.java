package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a card.
 */
public interface DetachedCard extends DetachedDevice {

    double getTopClearance();

    double getBottomClearance();

    double getLeftClearance();

    double getRightClearance();
}
