package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a junction array: equipment made of junctions that join front and back
 * connectors (adapters, patch panels, wallplates).
 */
public interface DetachedJunctionArray extends DetachedEquipment {
}
