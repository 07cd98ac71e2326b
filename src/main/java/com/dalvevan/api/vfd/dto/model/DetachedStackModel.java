package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a stack model.
 */
public interface DetachedStackModel extends DetachedDeviceModel {
}
