/*
 * Remembers, per stateful session, the last graph sent for one view and turns each new rendering
 * into a diff. Both getViewUpdates and getViewAsString call getGraph. getGraph asks each plugin
 * GraphViewRenderer first, then falls back to the core LayoutRenderer chosen by entity type.
 * getUpdates compares the result with the stored graph field and then replaces it, while
 * getViewAsString stores the new graph without a diff. setViewKey clears the stored graph when the
 * key changes, so the next update returns everything.
 */
package com.dalvevan.nrm.view;

import com.dalvevan.api.vnd.GraphViewRenderer;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.LayoutRenderer;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.facility.ElevationFacadeLocal;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJB;
import javax.ejb.Stateful;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

@Stateful
public class GraphViewState implements GraphViewStateLocal 
{
	private static final Logger log = Logger.getLogger(GraphViewState.class);

	private Key viewKey=null;
	/**
	 * Maps each group key to the element markup strings last returned; null means the next update
	 * sends the whole graph.
	 */
	private Map<String, Set<String>> graph;
	private Map<String, String> graphBounds;
	/**
	 * Captures the first id attribute value in an element string; the leading space stops names
	 * that merely end in id from matching.
	 */
	private static Pattern idPattern = Pattern.compile(" id=\"(.*?)\"");

	@EJB
	private PluginRegistryLocal pluginRegistry;

	@EJB
	private ElevationFacadeLocal elevationFacade;


  @Override
	public Key getViewKey()
	{
		return viewKey;
	}

	@Override
	public synchronized void setViewKey(Key key)
	{
		// The key must be non-null or equals throws; passing the same key keeps the stored graph,
		// so updates stay incremental.
		if (!key.equals(viewKey)) {
			viewKey = key;
			graph = null;
		}
	}

	@Override
	public synchronized Object[] getViewUpdates(Key viewKey, Key elevKey)
	{
		// Any failure in rendering or diffing is logged and reported as null, the same result as
		// when no view exists.
		Object[] graph = null;
		try {
			graph = getUpdates(getGraph(viewKey, elevKey));
		}
		catch (Exception e) {
			log.error("Failed to compute view updates", e);
		}
		return graph;
	}

	@Override
	public synchronized Object[] getViewUpdates(Key viewKey)
	{
		Object[] graph = null;
		try {
			graph = getUpdates(getGraph(viewKey, null));
		}
		catch (Exception e) {
			log.error("Failed to compute view updates", e);
		}
		return graph;
	}


	private Object[] getGraph(Key viewKey, Key elevKey)
	{
	  // A different key drops the stored graph before diffing; the viewKey parameter shadows the
	  // field.
	  this.setViewKey(viewKey);
		log.debug("**** getGraph(" + viewKey.toString() + ")");

		// try first with graph view renderer
		for (GraphViewRenderer viewRenderer : pluginRegistry.getImplementationsFor(null, GraphViewRenderer.class)) {
		  log.debug("**** getGraph - try renderer " + viewRenderer);
			Object[] data = viewRenderer.renderViewAsList(viewKey);
	    log.debug("**** getGraph - renderer returned " + data);
			if (data != null) {
				return data;
			}
		}
		
		// if no graph view available, get layout view renderer
		log.debug("**** getGraph - use core renderer");
		// The core plugin's LayoutRenderer renders by entity type; an unknown key or an
		// unsupported type yields null.
		LayoutRenderer renderer = (LayoutRenderer)pluginRegistry.getPluginByNameContains("vnd.plugin.core").getImplementationFor(LayoutRenderer.class);
		if (renderer != null) {
		  Keyed ent = pluginRegistry.findEntity(viewKey);
		  if (ent == null) {
		    return null;
		  }
			if (ent instanceof VfdContainer) {  // render container view
			  // zRange stays null when no elevation key is given or the key resolves to no entity.
			  Elevation elev = (elevKey == null) ? null : (Elevation)pluginRegistry.findEntity(elevKey);
			  double[] zRange = (elev == null) ? null : elevationFacade.getViewRange(elev);
				return renderer.renderCompositeAsList(viewKey.getId(), zRange);
			} else if (ent instanceof Cloud) {    // render cloud view
			  Set<Layout> layouts = ((Cloud)ent).getLayouts();
			  if (layouts.isEmpty()) {  // no layouts in cloud
			    return null;
			  } else {  // use first in list of layouts
			    // Only the local variable changes; the field still holds the cloud's key, so a
			    // repeat call for that cloud keeps the stored graph.
			    viewKey = layouts.iterator().next().getKey();
			  }
			  return renderer.renderLayoutAsList(viewKey.getId());
			} else if (ent instanceof Layout) {   // render layout view
				return renderer.renderLayoutAsList(viewKey.getId());
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private Object[] getUpdates(Object[] newGraphList) 
	{
		if (newGraphList==null) {
			return null;
		}
		Set<String> deletions = new HashSet<String>();
		Map<String, Set<String>> additions = new LinkedHashMap<String, Set<String>>();

		// Index 0 holds the bounds and index 1 maps each group key to its set of element strings.
		Map<String, Set<String>> newGraph = (Map<String, Set<String>>) newGraphList[1];
		graphBounds = (Map<String, String>) newGraphList[0];

		if (graph==null) {
			// no previous graph - use everything part of the new graph
			for (String key : newGraph.keySet()) {
				additions.put(key, newGraph.get(key));
			}
		} else {
			// With old {a:[x1,x2]} and new {a:[x2,x3], b:[y]}, the intersection is [x2], the id of
			// x1 is deleted, a gets [x3], and the second loop adds b:[y].
			for (String key : graph.keySet()) {
				Set<String> newGraphSet = newGraph.get(key);
				if (newGraphSet == null) {
					// A key missing from the new graph gets an empty set, so all its old elements
					// become deletions and its additions entry is empty.
					newGraphSet = new HashSet<String>();
				}

				// figure out which part of the graph is unchanged
				Set<String> intersection = new TreeSet<String>(CollectionUtils.intersection(graph.get(key), newGraphSet));

				Set<String> delElements = new TreeSet<String>(CollectionUtils.subtract(graph.get(key), intersection));

				for (String elem : delElements) {
					Matcher m = idPattern.matcher(elem);
					// Elements without an id attribute are not reported as deletions.
					if (m.find()) {
						deletions.add(m.group(1));
					}
				}
				additions.put(key, new TreeSet<String>(CollectionUtils.subtract(newGraphSet, intersection)));
			}
			for (String key : newGraph.keySet()) {
				if (!graph.containsKey(key)) {
					additions.put(key, newGraph.get(key));
				}
			}
		}
		// The new graph becomes the baseline for the next call, including after the first full
		// send.
		graph = newGraph;
		// Returns the bounds, the set of deleted ids, and the additions per key in insertion
		// order.
		return new Object[] {graphBounds, deletions, additions};
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized String getViewAsString(Key viewKey, Key elevKey)
	{
		try {
			Object[] newGraphList = getGraph(viewKey, elevKey);
			if (newGraphList==null) {
				return null;
			}
			// Index 2 holds the DOM document serialized as SVG; storing the graph without a diff
			// makes later updates relative to this full render, while graphBounds is left
			// unchanged.
			Map<String, Set<String>> newGraph = (Map<String, Set<String>>) newGraphList[1];
			String svg = getSvgAsString((Document)newGraphList[2]);
			graph = newGraph;
			return svg;
		} catch(Exception e) {
			log.error("Failed to render view as string", e);
		}
		return null;
	}

	private String getSvgAsString(Node node)
	throws ParserConfigurationException, TransformerException
	{
		// An identity transformer serializes the node, then the two XML declaration forms it may
		// emit are stripped so the SVG can be embedded directly.
		TransformerFactory xformFactory = TransformerFactory.newInstance();
		Transformer transformer = xformFactory.newTransformer();
		StringWriter sWriter = new StringWriter();
		DOMSource source = new DOMSource(node);
		StreamResult scrResult = new StreamResult(sWriter);
		transformer.transform(source, scrResult);

		// remove xml prolog if any
		return sWriter.getBuffer().toString().replaceFirst("<\\?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"\\?>", "")
				.replaceFirst("<\\?xml version=\"1.0\" encoding=\"UTF-8\"\\?>", "");
	}

}
