package com.dalvevan.api.vnd;

/**
 * Supplied by a plugin that draws certain views itself: renders the view of a key as a list of
 * graph data.
 */
public interface GraphViewRenderer {

    /**
     * Returns the graph data for the view, or null if this renderer does not handle it.
     */
    Object[] renderViewAsList(Key viewKey);
}
