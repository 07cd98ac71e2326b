package com.dalvevan.api.vfd.dto.model;

/**
 * Detached view of a junction array model: a grid of junctions.
 */
public interface DetachedJunctionArrayModel extends DetachedVfdModel {

    int getNumRows();

    int getNumColumns();
}
