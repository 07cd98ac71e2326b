package com.dalvevan.api.vfd.dto.facility;

import com.dalvevan.api.vfd.dto.model.DetachedMapModel;

/**
 * Detached view of a facility map.
 */
public interface DetachedFacilityMap extends DetachedVfdContainer {

    DetachedMapModel getMapModel();
}
