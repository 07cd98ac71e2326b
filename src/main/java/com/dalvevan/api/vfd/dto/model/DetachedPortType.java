package com.dalvevan.api.vfd.dto.model;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a port type, shared by name among port descriptions.
 */
public interface DetachedPortType extends DetachedEntity, Keyed {

    String getName();
}
