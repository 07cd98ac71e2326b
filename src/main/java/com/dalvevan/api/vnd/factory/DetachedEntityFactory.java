package com.dalvevan.api.vnd.factory;

import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.vnd.entity.network.Node;

/**
 * Makes empty detached entities ("bags") that callers fill in and pass to the create methods of
 * the API, which copy them onto new persistent entities.
 */
public final class DetachedEntityFactory {

    private DetachedEntityFactory() {
    }

    /**
     * A new, unsaved node.
     */
    public static DetachedNode getDetachedNode() {
        return new Node();
    }
}
