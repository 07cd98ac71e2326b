package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a mating between a cable and a junction array (or antenna).
 */
public interface DetachedCableJunctionArrayMating extends DetachedMating {

    int getCableEnd();
}
