package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a connector at an end of a cable model.
 */
public interface DetachedCableConnector extends DetachedConnector {
}
