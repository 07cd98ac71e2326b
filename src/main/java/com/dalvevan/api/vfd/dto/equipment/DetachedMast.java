package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a mast, which has no model and carries its own size (metres).
 */
public interface DetachedMast extends DetachedEquipment {

    double getHeight();

    double getWidth();

    double getDepth();
}
