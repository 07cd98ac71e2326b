package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a wallplate model.
 */
public interface DetachedWallplateModel extends DetachedJunctionArrayModel {
}
