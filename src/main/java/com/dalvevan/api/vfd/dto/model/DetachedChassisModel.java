package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a chassis model.
 */
public interface DetachedChassisModel extends DetachedDeviceModel {
}
