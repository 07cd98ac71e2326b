package com.dalvevan.api.vfd.dto.model;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a slot of a device model.
 */
public interface DetachedSlotDescription extends DetachedEntity, Keyed, Comparable<DetachedSlotDescription> {

    int getNumber();

    String getBusType();

    String getLabel();

    double getWidth();

    double getHeight();

    Face getFace();
}
