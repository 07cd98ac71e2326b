package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a vertical raceway model.
 */
public interface DetachedVerticalRacewayModel extends DetachedVfdModel {
}
