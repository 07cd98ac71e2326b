package com.dalvevan.api.vfd.dto.facility;

/**
 * The face of a piece of equipment on which a port, slot or junction connector sits.
 */
public enum Face {
    FRONT,
    BACK,
    INTERIOR
}
