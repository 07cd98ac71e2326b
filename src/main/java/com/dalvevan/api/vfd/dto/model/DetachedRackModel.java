package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a rack model.
 */
public interface DetachedRackModel extends DetachedVfdModel {
}
