package com.dalvevan.api.vfd.dto.facility;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of the placement of one facility item inside a container.
 */
public interface DetachedVfdItemPlacement extends DetachedEntity, Keyed {

    DetachedVfdItem getItem();

    DetachedVfdContainer getContainer();
}
