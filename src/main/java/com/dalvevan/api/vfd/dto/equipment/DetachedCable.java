package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a cable.
 */
public interface DetachedCable extends DetachedEquipment {
}
