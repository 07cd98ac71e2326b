package com.dalvevan.api.vfd.dto.model;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a map model: a type of facility map and the map types it may contain.
 */
public interface DetachedMapModel extends DetachedEntity, Keyed {

    /**
     * The map type name.
     */
    String getType();
}
