package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of an optical port of a device model.
 */
public interface DetachedOpticalPortDescription extends DetachedPortDescription {

    double getInputSensitivity();

    double getOutputPower();
}
