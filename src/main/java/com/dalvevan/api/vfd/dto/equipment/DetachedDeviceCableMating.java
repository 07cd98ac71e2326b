package com.dalvevan.api.vfd.dto.equipment;

import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;

/**
 * Detached view of a mating between a device port connector and a cable.
 */
public interface DetachedDeviceCableMating extends DetachedMating {

    DetachedPortDescription getPortDescription();

    int getCableEnd();
}
