/*
 * Adapts a ServiceRenderer to JasperReports' SVG image renderer, so a report can draw one service.
 * It keeps the service id given at construction. When JasperReports asks it to render into a
 * graphics area, it passes the id and area on; errors are logged and not rethrown.
 */
package com.dalvevan.vnd.report;

import com.dalvevan.api.vnd.ServiceRenderer;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import net.sf.jasperreports.engine.JRAbstractSvgRenderer;

import org.apache.log4j.Logger;

public class SVGServiceRenderer extends JRAbstractSvgRenderer {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(SVGServiceRenderer.class);
	private ServiceRenderer renderer;
	private long serviceId;
	
	public SVGServiceRenderer(ServiceRenderer renderer, long service) {
		this.renderer = renderer;
		serviceId = service;
	}

    public void render(Graphics2D graphics, Rectangle2D rectangle)
    {
    	try {
    		log.debug("render x="+rectangle.getX()+" y="+rectangle.getY()+" w="+rectangle.getWidth()+" h="+rectangle.getHeight());
    		renderer.renderServiceToGraphics(serviceId, graphics, rectangle);
    	} catch(Exception e) {
    		log.error("Error rendering SVG for report", e);
    	}
    }

}
