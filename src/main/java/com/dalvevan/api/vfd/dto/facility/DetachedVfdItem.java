package com.dalvevan.api.vfd.dto.facility;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Named;

/**
 * Detached view of an item of the facility model (equipment, plans, maps, regions ...).
 */
public interface DetachedVfdItem extends DetachedEntity, Keyed, Named {

    /**
     * The name given by the user, or null when the item is named automatically.
     */
    String getUserDisplayName();

    /**
     * The name the rename rules gave the item.
     */
    String getAutoDisplayName();

    /**
     * The short name given by the user, or null when the item is named automatically.
     */
    String getUserPartialName();
}
