package com.dalvevan.api.vfd.dto.model;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of the assignment of a cable connector to a cable model at an index.
 */
public interface DetachedCableConnectorAsg extends DetachedEntity, Keyed {
}
