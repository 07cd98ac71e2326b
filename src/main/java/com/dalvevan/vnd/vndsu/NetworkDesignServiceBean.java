package com.dalvevan.vnd.vndsu;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.api.impl.UnsecuredApiInterceptor;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * A single stateless bean serves both the local and remote views.
 */
@Stateless(name="NetworkDesignService", mappedName="com.dalvevan.vnd.vndsu.NetworkDesignServiceRemote")
@Interceptors({UnsecuredApiInterceptor.class})
public class NetworkDesignServiceBean implements NetworkDesignServiceLocal, NetworkDesignServiceRemote {

	
	@EJB
    private PluginRegistryLocal pluginRegistry;
	
	 @EJB
     private ElementDesignerLocal elementDesignerBean;
	 
	 /**
	     * Implementation of the Network Designer service getTooltip() method.
	     */
	    @Override
	    public String getTooltip(Key key) throws Exception {
	        // A key that resolves to no entity raises an exception instead of returning null.
	        Keyed entity = pluginRegistry.findEntity(key);

	        if (entity == null) {
	            throw new Exception("getTooltip: Unable to find entity from ek key, id = " + key.getId());
	        }

	        // Determine if the entity is a cloud member and get the graphic element key matching any of the layouts if so
	        if (entity instanceof CloudMember) {
	        	CloudMember ce = (CloudMember) entity;

	            // The first graphic element found, in the order the clouds and layouts are
	            // returned, supplies the tooltip.
	            for (Cloud c : ce.getClouds()) {
	            	for (Layout l : c.getLayouts()) {	            		
	            		Key geKey = elementDesignerBean.getGraphicKeyForCloudElement(key, l.getKey());

	            		if (geKey != null) {
	            			Keyed ge = pluginRegistry.findEntity(geKey);

	            			if (ge != null && ge instanceof GraphicElement) {
	            				return ((GraphicElement) ge).getTooltipContent();
	            			}
	            		}
	            	}
	            }
	        }

	        // Ensure entity is a graphic element
	        if (!(entity instanceof GraphicElement)) {
	            // A cloud member with no resolvable graphic element reaches here and fails unless
	            // it is itself a GraphicElement.
	            throw new Exception("getTooltip: Entity is not a GraphicElement");
	        }

	        GraphicElement element = (GraphicElement) entity;
	        return element.getTooltipContent();
	    }

	    /**
	     * Implementation of the Network Designer service setToolTip() method.
	     */
	    @Override
	    public boolean setToolTip(Key key, String content) throws Exception {
	        Keyed entity = pluginRegistry.findEntity(key);

	        if (entity == null) {
	            throw new Exception("setToolTip: Unable to find entity from ek key, id = " + key.getId());
	        }

	        // Determine if the entity is a cloud member and set the tooltip on the graphic element of every layout if so
	        if (entity instanceof CloudMember) {
	        	CloudMember ce = (CloudMember) entity;

	            // Unlike getTooltip, this updates every matching graphic element across all clouds
	            // and layouts.
	            for (Cloud c : ce.getClouds()) {
	            	for (Layout l : c.getLayouts()) {	            		
	            		Key geKey = elementDesignerBean.getGraphicKeyForCloudElement(key, l.getKey());

	            		if (geKey != null) {
	            			Keyed ge = pluginRegistry.findEntity(geKey);

	            			if (ge != null && ge instanceof GraphicElement) {
	            				((GraphicElement) ge).setTooltipContent(content);
	            			}
	            		}
	            	}
	            }
	            // Returns true for a cloud member even when no graphic element was found or
	            // changed.
	            return true;
	        }

	        // Ensure entity is a graphic element
	        if (!(entity instanceof GraphicElement)) {
	            throw new Exception("setToolTip: Entity is not a GraphicElement");
	        }

	        GraphicElement element = (GraphicElement) entity;
	        element.setTooltipContent(content);
	        // Success always returns true, and failures surface only as exceptions.
	        return true;
	    }
}
