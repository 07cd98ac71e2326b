/*
 * Read-only getters for an antenna model's weight, type, beam size, frequency range, downtilt and
 * gain, added to a device model's.
 */
package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of an antenna model.
 */
public interface DetachedAntennaModel extends DetachedDeviceModel {

    double getWeight();

    String getType();

    double getBeamWidth();

    double getBeamHeight();

    long getMinFrequency();

    long getMaxFrequency();

    double getElectricalDowntilt();

    double getGain();
}
