package com.dalvevan.api.vfd.dto.model;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a slot type, shared by name among slot descriptions.
 */
public interface DetachedSlotType extends DetachedEntity, Keyed {

    String getName();
}
