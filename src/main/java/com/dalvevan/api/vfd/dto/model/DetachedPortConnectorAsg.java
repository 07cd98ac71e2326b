package com.dalvevan.api.vfd.dto.model;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of the assignment of a port connector to a port description at an index.
 */
public interface DetachedPortConnectorAsg extends DetachedEntity, Keyed {
}
