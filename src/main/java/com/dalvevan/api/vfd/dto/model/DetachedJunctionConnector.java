package com.dalvevan.api.vfd.dto.model;

import com.dalvevan.api.vfd.dto.facility.Face;

/**
 * Detached view of a connector on one face of a junction.
 */
public interface DetachedJunctionConnector extends DetachedConnector {

    Face getFace();
}
