package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a patch panel model.
 */
public interface DetachedPatchPanelModel extends DetachedJunctionArrayModel {
}
