package com.dalvevan.vnd.gui.api;

import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.transform.TransformStack3DLocal;

/**
 * Plugin service that supplies the 3D view transform for an entity shown as a view.
 */
public interface TransformStack3DProvider
{
    /**
     * @return the transform for viewing the entity, or null when this provider does not handle it.
     */
    TransformStack3DLocal getViewTransform(Keyed entity);
}
