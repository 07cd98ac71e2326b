package com.dalvevan.api.vfd.dto.model;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a connector type, shared by name among connectors.
 */
public interface DetachedConnectorType extends DetachedEntity, Keyed {

    String getName();
}
