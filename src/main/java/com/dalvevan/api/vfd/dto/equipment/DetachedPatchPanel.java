package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a patch panel.
 */
public interface DetachedPatchPanel extends DetachedJunctionArray {
}
