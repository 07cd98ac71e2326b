package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of an adapter model.
 */
public interface DetachedAdapterModel extends DetachedJunctionArrayModel {
}
