/*
 * Hands out JasperReports image renderers for network layouts and services, both backed by the
 * plugin whose name contains "vnd.plugin.mxgraph". Each call looks that plugin up in the plugin
 * registry and asks it for the matching renderer interface. It then wraps the result with the
 * numeric id of the given key, so the returned object can draw that one element later, when the
 * report is filled. A missing implementation is logged and raised as a RuntimeException rather
 * than returned as null.
 */
package com.dalvevan.vnd.report;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.LayoutRenderer;
import com.dalvevan.api.vnd.ServiceRenderer;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class GraphicsBean implements GraphicsLocal {
	private static final Logger log = Logger.getLogger(GraphicsBean.class);
	
	@EJB private PluginRegistryLocal pluginRegistry;
	
	@Override
	public SVGRenderer getLayoutRenderer(Key layout) {
		log.debug("getLayoutRenderer("+layout+")");
		// the renderer is provided by the MxGraph plugin.
		LayoutRenderer renderer = (LayoutRenderer)pluginRegistry.getPluginByNameContains("vnd.plugin.mxgraph")
				.getImplementationFor(LayoutRenderer.class);
		if (renderer!=null)
			return new SVGRenderer(renderer, layout.getId());
		log.error("The plugin for vnd.plugin.mxgraph returned null for the LayoutRenderer implementation");
		throw new RuntimeException("The plugin for vnd.plugin.mxgraph returned null for the LayoutRenderer implementation");
	}

	@Override
	public SVGServiceRenderer getServiceLayoutRenderer(Key service) {
		log.debug("getServiceRenderer("+service+")");
		// the renderer is provided by the MxGraph plugin.
		ServiceRenderer renderer = (ServiceRenderer)pluginRegistry.getPluginByNameContains("vnd.plugin.mxgraph")
				.getImplementationFor(ServiceRenderer.class);		
		if (renderer!=null)
			return new SVGServiceRenderer(renderer, service.getId());
		log.error("The plugin for vnd.plugin.mxgraph returned null for the ServiceRenderer implementation");
		throw new RuntimeException("The plugin for vnd.plugin.mxgraph returned null for the ServiceRenderer implementation");
	}

}
