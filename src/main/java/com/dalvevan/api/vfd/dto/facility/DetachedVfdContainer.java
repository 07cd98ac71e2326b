package com.dalvevan.api.vfd.dto.facility;

/**
 * Detached view of a facility item that holds other items through placements.
 */
public interface DetachedVfdContainer extends DetachedVfdItem {
}
