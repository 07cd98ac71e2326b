package com.dalvevan.api.vfd.dto.model;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a port of a device model.
 */
public interface DetachedPortDescription extends DetachedEntity, Keyed, Comparable<DetachedPortDescription> {

    int getNumber();

    String getLabel();
}
