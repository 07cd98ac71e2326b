package com.dalvevan.vnd.report;

import com.dalvevan.api.vnd.Key;

import javax.ejb.Local;

/**
 * Local EJB view handing out JasperReports SVG renderers bound to an entity id.
 */
@Local
public interface GraphicsLocal {
	
	/**
	 * Get an instance of an SVG renderer that can render a specified Layout.
	 * @param layout
	 */
	public SVGRenderer getLayoutRenderer(Key layout);

	/**
	 * Get an instance of an SVG renderer that can render a specified Service.
	 * @param service
	 */	
	public SVGServiceRenderer getServiceLayoutRenderer(Key service);
}
