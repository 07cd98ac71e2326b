package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of an antenna, with its orientation in degrees.
 */
public interface DetachedAntenna extends DetachedDevice {

    double getDirection();

    double getTilt();

    double getTwist();
}
