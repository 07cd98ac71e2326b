package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a device: equipment with ports and slots (chassis, card, stack, antenna).
 */
public interface DetachedDevice extends DetachedEquipment {
}
