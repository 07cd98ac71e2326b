package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a wallplate.
 */
public interface DetachedWallplate extends DetachedJunctionArray {
}
