package com.dalvevan.api.vfd.dto.facility;

/**
 * Detached view of a registration mark of a plan.
 */
public interface DetachedRegistrationMark extends DetachedVfdItem {

    boolean isHorizontal();
}
