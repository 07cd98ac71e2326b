package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a device model: a model with slots and ports.
 */
public interface DetachedDeviceModel extends DetachedVfdModel {
}
