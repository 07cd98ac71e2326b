package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a site entry.
 */
public interface DetachedSiteEntry extends DetachedEquipment {
}
