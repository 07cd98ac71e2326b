package com.dalvevan.api.vfd.dto.equipment;

/**
 * Detached view of a mating between two cables (a splice).
 */
public interface DetachedCableCableMating extends DetachedMating {

    int getACableEnd();

    int getZCableEnd();
}
