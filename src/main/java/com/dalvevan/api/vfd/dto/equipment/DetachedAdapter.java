package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a adapter.
 */
public interface DetachedAdapter extends DetachedJunctionArray {
}
