package com.dalvevan.api.vfd.dto.facility;

import javax.media.j3d.Transform3D;

/**
 * Detached view of the placement of an item at a free position on a plan, map or mast.
 */
public interface DetachedVfdItemLocation extends DetachedVfdItemPlacement {

    Vector3D getPosition();

    /**
     * The transform from the item's coordinates to the container's (orientation and position).
     */
    Transform3D getXform();
}
