package com.dalvevan.api.vfd.dto.equipment;

import com.dalvevan.api.vfd.dto.facility.DetachedVfdContainer;
import com.dalvevan.api.vfd.dto.model.DetachedVfdModel;

/**
 * Detached view of a piece of equipment: a facility item built from a library model.
 */
public interface DetachedEquipment extends DetachedVfdContainer, DetachedLifeCycleObject {

    /**
     * The library model the equipment was built from, or null (masts have none).
     */
    DetachedVfdModel getModel();
}
