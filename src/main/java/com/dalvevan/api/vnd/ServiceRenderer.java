package com.dalvevan.api.vnd;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.InputStream;

/**
 * Supplied by a plugin: renders the view of a service (a cloud with its path) in a given format
 * ("mxgraph", "mxgraphstylesheet", "svg").
 */
public interface ServiceRenderer {

    /**
     * Renders the service with the given id in the given format.
     */
    InputStream renderService(long serviceId, String format);

    /**
     * Renders a service view without content.
     */
    InputStream renderEmptyService();

    /**
     * Renders the service with the given id as an SVG document.
     */
    String renderServiceAsSvg(long serviceId);

    /**
     * Draws the service with the given id into the given area of a graphics context.
     */
    void renderServiceToGraphics(long serviceId, Graphics2D graphics, Rectangle2D area);
}
