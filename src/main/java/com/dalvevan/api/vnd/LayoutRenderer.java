package com.dalvevan.api.vnd;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;

/**
 * Supplied by a plugin: renders a layout (network view) or a composite facility view in a given
 * format ("mxgraph", "mxgraphstylesheet", "svg", "visgraph" ...).
 */
public interface LayoutRenderer {

    /**
     * Renders the layout with the given id in the given format.
     */
    InputStream renderLayout(long layoutId, String format);

    /**
     * Renders the container view with the given id in the given format, limited to the z range
     * {min, max} when one is given.
     */
    InputStream renderComposite(long containerId, String format, double[] zRange);

    /**
     * Renders a layout without content.
     */
    InputStream renderEmptyLayout();

    /**
     * Renders the layout with the given id as a list of graph data.
     */
    Object[] renderLayoutAsList(long layoutId);

    /**
     * Renders the container view with the given id as a list of graph data, limited to the z
     * range {min, max} when one is given.
     */
    Object[] renderCompositeAsList(long containerId, double[] zRange);

    /**
     * Draws the layout with the given id into the given area of a graphics context.
     */
    void renderLayoutToGraphics(long layoutId, Graphics2D graphics, Rectangle2D area);
}
