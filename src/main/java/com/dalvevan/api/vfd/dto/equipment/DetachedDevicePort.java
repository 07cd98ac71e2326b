package com.dalvevan.api.vfd.dto.equipment;

import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;

/**
 * Detached view of a port of a device: the device together with one port description of its
 * model.
 */
public interface DetachedDevicePort extends DetachedLifeCycleObject {

    DetachedDevice getDevice();

    DetachedPortDescription getPortDescription();
}
