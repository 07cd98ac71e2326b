package com.dalvevan.api.vfd.dto.equipment;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.dto.model.DetachedConnector;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a mating: the connection of a connector of one piece of equipment (A) with a
 * connector of another (Z).
 */
public interface DetachedMating extends DetachedEntity, Keyed {

    DetachedEquipment getAEquipment();

    DetachedEquipment getZEquipment();

    DetachedConnector getAConnector();

    DetachedConnector getZConnector();
}
