package com.dalvevan.vnd;
import com.dalvevan.api.util.NamedKeyComparator;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.LayoutRenderer;
import com.dalvevan.api.vnd.Named;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.NamedLinkKey;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.ServiceRenderer;
import com.dalvevan.api.vnd.cloudelement.InternalConnectivityApiLocal;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.document.entity.Document;
import com.dalvevan.traceserver.vnd.TraceServiceLocal;
import com.dalvevan.transform.TransformStack3DLocal;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vnd.apimanagement.ApiManagerLocal;
import com.dalvevan.vnd.apimanagement.InterceptorChain;
import com.dalvevan.vnd.circuit.CircuitLogicLocal;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElementFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudLogicLocal;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.cloud.CloudMemberFacadeLocal;
import com.dalvevan.vnd.entity.cloud.ExternalCloudElementFacadeLocal;
import com.dalvevan.vnd.entity.cloud.PropertyFacadeLocal;
import com.dalvevan.vnd.entity.cloud.TemplateFacadeLocal;
import com.dalvevan.vnd.entity.facility.ElevationFacadeLocal;
import com.dalvevan.vnd.entity.facility.MapModelFacadeLocal;
import com.dalvevan.vnd.entity.graphic.ArcFacadeLocal;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.GraphicElementFacadeLocal;
import com.dalvevan.vnd.entity.graphic.Icon;
import com.dalvevan.vnd.entity.graphic.IconFacadeLocal;
import com.dalvevan.vnd.entity.graphic.ImageFacadeLocal;
import com.dalvevan.vnd.entity.graphic.LayoutFacadeLocal;
import com.dalvevan.vnd.entity.graphic.Text;
import com.dalvevan.vnd.entity.graphic.TextFacadeLocal;
import com.dalvevan.vnd.entity.network.BusFacadeLocal;
import com.dalvevan.vnd.entity.network.CapabilityFacadeLocal;
import com.dalvevan.vnd.entity.network.IfDeviceTieFacadeLocal;
import com.dalvevan.vnd.entity.network.Ipv4AddressFacadeLocal;
import com.dalvevan.vnd.entity.network.LinkCableTieFacadeLocal;
import com.dalvevan.vnd.entity.network.LinkFacadeLocal;
import com.dalvevan.vnd.entity.network.LinkPathFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeDeviceTieFacadeLocal;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.entity.network.ProtocolFacadeLocal;
import com.dalvevan.vnd.entity.network.SiteFacadeLocal;
import com.dalvevan.vnd.entity.network.SublinkFacadeLocal;
import com.dalvevan.vnd.entity.network.TieFacadeLocal;
import com.dalvevan.vnd.entity.plugin.PluginFacadeLocal;
import com.dalvevan.vnd.entity.plugin.PluginPreferenceFacadeLocal;
import com.dalvevan.vnd.entity.report.ReportFacadeLocal;
import com.dalvevan.vnd.gui.api.PageSource;
import com.dalvevan.vnd.gui.api.TransformStack3DProvider;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Stateless bean that routes property, graph-view and cloud-membership requests to the plugin
 * registry, the display property manager and the renderers of the core and mxgraph plugins.
 */
@Stateless
public class ElementDesignerBean implements ElementDesignerLocal
{
	private final static Logger log = Logger.getLogger(ElementDesignerBean.class);

	/**
	 * One lock shared by every pooled instance of this stateless bean. The graph-view and
	 * service-view renderings run entirely inside it, so only one such stream is built at a time
	 * in this JVM.
	 */
	private static Object vinnyMutex = new Object();

	@EJB
	private ApiManagerLocal apiManager;

	@EJB
	private PluginRegistryLocal pluginRegistry;

	@EJB
	private PluginFacadeLocal pluginFacade;

	@EJB
	CloudFacadeLocal cloudFacade;

	@EJB
	CloudMemberFacadeLocal cloudMemberFacade;

	@EJB
	NodeFacadeLocal nodeFacade;

	@EJB
	SiteFacadeLocal siteFacade;

	@EJB
	CapabilityFacadeLocal capabilityFacade;

	@EJB
	LinkFacadeLocal linkFacade;

	@EJB
	NetworkInterfaceFacadeLocal networkInterfaceFacade;

	@EJB
	LayoutFacadeLocal layoutFacade;

	@EJB
	DrmSimulationLocal drmSimulation;

	@EJB
	GraphicElementFacadeLocal graphicElementFacade;

	@EJB
	CloudElementFacadeLocal cloudElementFacade;

	@EJB
	PluginPreferenceFacadeLocal pluginPreferenceFacade;

	@EJB
	IconFacadeLocal iconFacade;

	@EJB
	TemplateFacadeLocal templateFacade;

	@EJB
	PropertyFacadeLocal propertyFacade;

	@EJB
	SymbolManagerLocal symbolManager;

	@EJB
	LayoutUpdaterLocal layoutUpdater;

	@EJB
	ArcFacadeLocal arcFacade;
	
	@EJB
	ImageFacadeLocal imageFacade;

	@EJB
	TextFacadeLocal textFacade;

	@EJB
	TraceServiceLocal traceService;

	@EJB
	ProtocolFacadeLocal protocolFacade;

	@EJB
	LinkPathFacadeLocal linkPathFacade;

	@EJB
	private BusFacadeLocal busFacade;

	@EJB
	private TieFacadeLocal tieFacade;

	@EJB
	SublinkFacadeLocal sublinkFacade;

	@EJB
	Ipv4AddressFacadeLocal ipv4AddressFacade;

	@EJB
	private VinnyLocal vinny;
	
	@EJB
	private DisplayPropertyManagerLocal displayPropertyManager;

	@EJB
	private ExternalCloudElementFacadeLocal externalCloudElementFacade;
	
	@EJB
	DataResourceLocal dataResourceBean;
	
	@EJB
	ReportFacadeLocal reportFacade;

	@EJB
	LinkabilityLocal linkabilityBean;
	
	@EJB
	InternalConnectivityApiLocal internalConnectivityApi;
	
	@EJB
	private LinkTagFactoryApiLocal linkTagFactoryApi;
	
	@EJB
	private ElevationFacadeLocal elevationFacade;
	
	@EJB
	private LinkCableTieFacadeLocal linkCableTieFacade;
	
	@EJB
	private NodeDeviceTieFacadeLocal nodeDeviceTieFacade;
	
	@EJB
	private IfDeviceTieFacadeLocal ifDeviceTieFacade;
	
	@EJB
	private VndClonerLocal vndCloner;
	
	@EJB
	private CloudLogicLocal cloudLogic;
	
	@EJB
	private CircuitLogicLocal circuitLogic;
	
	@EJB
	private MapModelFacadeLocal mapModelFacade;
	
	
	/**
	 * If the container supplies a "maxTraceSolutions" environment entry, its value replaces this
	 * default of 4.
	 */
	@Resource(name = "maxTraceSolutions")
	private int maxTraceSolutions = 4;

	/**
	 * If the container supplies a "maxTraceCost" environment entry, its value replaces this
	 * default of 10.
	 */
	@Resource(name = "maxTraceCost")
	private double maxTraceCost = 10;
	
	
	public static final String DEFAULT_LINK_PROTOCOL = "Ethernet";


	/**
	 * Basic and advanced properties differ only in the last flag passed to getDisplayProperties.
	 */
	public Collection<Property> getElementProperties(Key key)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		return displayPropertyManager.getDisplayProperties(ent,true,false);
	}
	
	public Class<? extends PageSource> getPropertyEditorSourceClass(String type)
	{
		return displayPropertyManager.getPageSource(type);
	}
	
	public Collection<Property> getAdvancedElementProperties(Key key)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		return displayPropertyManager.getDisplayProperties(ent,true,true);
	}
	
	public void updateElementProperties(Key key, Collection<Property> props)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		// The entity is looked up before the interceptors run, so they receive the entity rather
		// than the key. The name string and argument order match the InterceptorChain overload
		// below.
		apiManager.invokeInterceptorsFor(this,"updateElementProperties", ent, props);
	}
	/**
	 * Applies the properties directly. The chain argument is not used here.
	 */
	public void updateElementProperties(Keyed entity,Collection<Property> props,InterceptorChain chain)
	{
		displayPropertyManager.updateDisplayProperties(entity, props);
	}

	public List<NamedKey> getRelatedElementsForProperties(Key key)
	{
		return getRelatedElementsForProperties(key, null);
	}

	/**
	 * Plain relations become a NamedKey each. With a null map, list-valued relations are dropped
	 * from the result entirely.
	 */
	public List<NamedKey> getRelatedElementsForProperties(Key key, Map<Key, List<NamedKey>> relatedKeyLists)
	{
		log.debug("getRelatedElementsForProperties for " + key);
		Keyed ent = pluginRegistry.findEntity(key);
		if (ent == null)
		{
			log.debug("    no entity found");
			return new ArrayList<NamedKey>();
		}
		List<NamedKey> list = new ArrayList<NamedKey>();
		
		// An entity that is not found gives an empty list, never null.
		List<NameKeyedPair> rels = displayPropertyManager.getRelatedElements(ent);
		if (rels != null)
		{
			for (NameKeyedPair rel : rels)
			{
				if (rel instanceof NameKeyedListPair)
				{
					if (relatedKeyLists != null)
					{
						// create a new dummy key to represent the list
						NamedKey dummy = new NamedKey("--", list.size() + 1, rel.name);

						// create the list for the display
						List<NamedKey> keyList = new ArrayList<NamedKey>();
						for (Keyed sub : ((NameKeyedListPair)rel).keyedList)
						{
							NamedKey namedKey=null;
							// Document is tested before Named, so a Document that is also Named
							// shows its filename and carries its link.
							if (sub instanceof Document)
							{
								String name = ((Document)sub).getFilename();
								String link = ((Document)sub).getLink();
								namedKey = new NamedLinkKey(sub.getKey(),name,link);
							}
							else if(sub instanceof Named)
							{
								String name = ((Named)sub).getName();
								namedKey = new NamedKey(sub.getKey(),name);
							}
							else
							{
								// Fallback label is the simple class name and id; a class Foo with
								// id 42 gives "Foo #42".
								String name = sub.getClass().getSimpleName() + " #" + sub.getKey().getId();
								namedKey = new NamedKey(sub.getKey(),name);
							}
							keyList.add(namedKey);
						}
						Collections.sort(keyList, new NamedKeyComparator(false));
						// put the list in the map with the dummy key
						relatedKeyLists.put(dummy, keyList);

						// add the dummy to the orginal list
						list.add(dummy);
					}
				}
				else
				{
					list.add(new NamedKey(rel.keyed.getKey(), rel.name));
				}
			}
		}
		if (list.isEmpty())
		{
			log.debug("    no properties found for " + ent.getKey());
		}
		return list;
	}

	public TransformStack3DLocal getGraphViewTransform(Key viewKey, String format)
	{
		log.debug("View Entity:" + viewKey.getAsString());
		Keyed ent = findEntity(viewKey);
		if (ent == null)
		{
			log.debug("View Entity found null");
			return null;
		}
		
		// Only "mxgraph" is accepted. A null format throws here, because this method does not
		// catch.
		if (!format.equals("mxgraph"))
		{
			log.debug("Invalid format");
			return null;
		}
		
		// The first provider that returns a non-null transform wins, so the result depends on the
		// registry's ordering.
		for (TransformStack3DProvider provider : pluginRegistry.getImplementationsFor(null, TransformStack3DProvider.class))
		{
			TransformStack3DLocal xform = provider.getViewTransform(ent);
			log.debug("Transform provider:" + provider.getClass().getCanonicalName());
			if (xform != null)
			{
				log.debug("found xform");
				return xform;
			}
		}
		
		log.debug("no matching provider or xform found");
		return null;
	}

	public InputStream getGraphViewDataAsStream(Key viewKey, String format)
	{
		return getGraphViewDataAsStream(viewKey, null, format);
	}
	public InputStream getGraphViewDataAsStream(Key viewKey, Key elevKey, String format)
	{
		// The InterceptorChain overload below takes the same three arguments plus the chain.
		return (InputStream)apiManager.invokeInterceptorsFor(this,"getGraphViewDataAsStream", viewKey, elevKey, format);
	}
	public InputStream getGraphViewDataAsStream(Key viewKey, Key elevKey, String format,InterceptorChain chain)
	{
		// Everything below runs under the shared lock, including entity lookups and the whole
		// render.
		synchronized (vinnyMutex)
		{
			try
			{
				// A null or unknown format, a missing renderer, or any other exception in this
				// block is caught below. The caller gets null, not an exception.
				if (format.equals("visGraph"))
				{
					// return the vnd.plugin.core's layout renderer
					LayoutRenderer renderer = pluginRegistry.getPluginByNameContains("vnd.plugin.core").getImplementationFor(
							LayoutRenderer.class);
					if (renderer != null)
					{
						Keyed ent = pluginRegistry.findEntity(viewKey);
						if (ent != null && ent instanceof VfdContainer)
						{
							// composite not supported for visgraph yet
							return null;
						}
						return renderer.renderLayout(viewKey.getId(), "visgraph");
					}
					else
					{
						log.error("The plugin for vnd.plugin.core returned null for the LayoutRenderer implementation");
						throw new RuntimeException(
								"The plugin for vnd.plugin.core returned null for the LayoutRenderer implementation");
					}
				}
				else if (format.equals("mxgraph"))
				{
					// return the vnd.plugin.mxgraph's layout renderer
					LayoutRenderer renderer = pluginRegistry.getPluginByNameContains("vnd.plugin.mxgraph").getImplementationFor(
							LayoutRenderer.class);
					if (renderer != null)
					{
						Keyed ent = pluginRegistry.findEntity(viewKey);
						if (ent != null && ent instanceof VfdContainer)
						{
							// If elevKey resolves to something other than an Elevation, the cast
							// fails and the caller gets null. Without an elevation, zRange stays
							// null and the composite is rendered with no range.
							Elevation elev = elevKey == null ? null : (Elevation)pluginRegistry.findEntity(elevKey);
							double[] zRange = elev == null ? null : elevationFacade.getViewRange(elev);
							if (zRange != null)
							{
								log.debug("ElementDesignerBean - getGraphViewDataAsStream: zRange[0] = " + zRange[0] + ", zRange[1] = " + zRange[1]);
							}
							return renderer.renderComposite(viewKey.getId(), "mxgraph", zRange);
						}
						return renderer.renderLayout(viewKey.getId(), "mxgraph");
					}
					else
					{
						log.error("The plugin for vnd.plugin.mxgraph returned null for the LayoutRenderer implementation");
						throw new RuntimeException(
								"The plugin for vnd.plugin.mxgraph returned null for the LayoutRenderer implementation");
					}
				}
				else if (format.equals("mxstyle"))
				{
					// return the vnd.plugin.mxgraph's layout renderer
					LayoutRenderer renderer = pluginRegistry.getPluginByNameContains("vnd.plugin.mxgraph").getImplementationFor(
							LayoutRenderer.class);
					// For stylesheets the composite always gets a null range, and elevKey is
					// ignored.
					if (renderer != null)
					{
						Keyed ent = pluginRegistry.findEntity(viewKey);
						if (ent != null && ent instanceof VfdContainer)
						{
							return renderer.renderComposite(viewKey.getId(), "mxgraphstylesheet", null);
						}
						return renderer.renderLayout(viewKey.getId(), "mxgraphstylesheet");
					}
					else
					{
						log.error("The plugin for vnd.plugin.mxgraph returned null for the LayoutRenderer implementation");
						throw new RuntimeException(
								"The plugin for vnd.plugin.mxgraph returned null for the LayoutRenderer implementation");
					}
				}
				else if (format.equals("svg"))
				{
					LayoutRenderer renderer = pluginRegistry.getPluginByNameContains("vnd.plugin.mxgraph").getImplementationFor(
							LayoutRenderer.class);
					// Uses the mxgraph plugin's renderer, like "mxgraph" and "mxstyle".
					if (renderer != null)
					{
						Keyed ent = pluginRegistry.findEntity(viewKey);
						if (ent != null && ent instanceof VfdContainer)
						{
							Elevation elev = elevKey == null ? null : (Elevation)pluginRegistry.findEntity(elevKey);
							double[] zRange = elev == null ? null : elevationFacade.getViewRange(elev);
							return renderer.renderComposite(viewKey.getId(), "svg", zRange);
						}
						return renderer.renderLayout(viewKey.getId(), "svg");
					}
					else
					{
						log.error("The plugin for vnd.plugin.mxgraph returned null for the LayoutRenderer implementation");
						throw new RuntimeException(
								"The plugin for vnd.plugin.mxgraph returned null for the LayoutRenderer implementation");
					}
				}
				else
				{
					log.error("Unrecognized graph view stream format '" + format + "'");
					throw new RuntimeException("Unrecognized graph view stream format '" + format + "'");
				}
			}
			catch (Exception e)
			{
				// The stack trace is printed only when debug logging is on.
				log.debug("error in getGraphViewDataAsStream");
				if(log.isDebugEnabled())
					e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Unlike the keyed renderers, this is not synchronized, and a missing renderer throws to the
	 * caller instead of giving null.
	 */
	public InputStream getEmptyGraphViewDataAsStream()
	{
		// return the vnd.plugin.mxgraph's layout renderer
		LayoutRenderer renderer = pluginRegistry.getPluginByNameContains("vnd.plugin.mxgraph").getImplementationFor(LayoutRenderer.class);
		if (renderer != null)
		{
			return renderer.renderEmptyLayout();
		}
		else
		{
			log.error("The plugin for vnd.plugin.mxgraph returned null for the LayoutRenderer implementation");
			throw new RuntimeException("The plugin for vnd.plugin.mxgraph returned null for the LayoutRenderer implementation");
		}
	}

	public InputStream getEmptyServiceViewDataAsStream()
	{
		// return the vnd.plugin.mxgraph's service renderer
		ServiceRenderer renderer = pluginRegistry.getPluginByNameContains("vnd.plugin.mxgraph").getImplementationFor(ServiceRenderer.class);
		if (renderer != null)
		{
			return renderer.renderEmptyService();
		}
		else
		{
			log.error("The plugin for vnd.plugin.mxgraph returned null for the ServiceRenderer implementation");
			throw new RuntimeException("The plugin for vnd.plugin.mxgraph returned null for the ServiceRenderer implementation");
		}
	}
	
	public InputStream getServiceViewDataAsStream(Key viewKey, String format)
	{
		// The InterceptorChain overload below takes the same arguments plus the chain.
		return (InputStream)apiManager.invokeInterceptorsFor(this,"getServiceViewDataAsStream", viewKey, format);
	}
	public InputStream getServiceViewDataAsStream(Key viewKey, String format,InterceptorChain chain)
	{
		// This takes the same static lock as the graph-view rendering, so graph and service
		// renders also wait on each other.
		synchronized (vinnyMutex)
		{
			try
			{
				// Same handling as the graph view: any failure, including an unknown format,
				// becomes a null return.
				if (format.equals("mxgraph"))
				{
					// return the vnd.plugin.mxgraph's service renderer
					ServiceRenderer renderer = pluginRegistry.getPluginByNameContains("vnd.plugin.mxgraph").getImplementationFor(
							ServiceRenderer.class);
					if (renderer != null)
					{
						return renderer.renderService(viewKey.getId(), "mxgraph");
					}
					else
					{
						log.error("The plugin for vnd.plugin.mxgraph returned null for the ServiceRenderer implementation");
						throw new RuntimeException(
								"The plugin for vnd.plugin.mxgraph returned null for the ServiceRenderer implementation");
					}
				}
				else if (format.equals("mxstyle"))
				{
					// return the vnd.plugin.mxgraph's service renderer
					ServiceRenderer renderer = pluginRegistry.getPluginByNameContains("vnd.plugin.mxgraph").getImplementationFor(
							ServiceRenderer.class);
					if (renderer != null)
					{
						return renderer.renderService(viewKey.getId(), "mxgraphstylesheet");
					}
					else
					{
						log.error("The plugin for vnd.plugin.mxgraph returned null for the ServiceRenderer implementation");
						throw new RuntimeException(
								"The plugin for vnd.plugin.mxgraph returned null for the ServiceRenderer implementation");
					}
				}
				else if (format.equals("svg"))
				{
					ServiceRenderer renderer = pluginRegistry.getPluginByNameContains("vnd.plugin.mxgraph").getImplementationFor(
							ServiceRenderer.class);
					if (renderer != null)
					{
						return renderer.renderService(viewKey.getId(), "svg");
					}
					else
					{
						log.error("The plugin for vnd.plugin.mxgraph returned null for the ServiceRenderer implementation");
						throw new RuntimeException(
								"The plugin for vnd.plugin.mxgraph returned null for the ServiceRenderer implementation");
					}
				}
				else
				{
					log.error("Unrecognized graph view stream format '" + format + "'");
					throw new RuntimeException("Unrecognized graph view stream format '" + format + "'");
				}
			}
			catch (Exception e)
			{
				log.debug("error in getGraphViewDataAsStream");
				// Unlike the graph-view variant, this prints the stack trace whatever the log
				// level.
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * add an element to an 'existing' cloud element
	 */
	public void addElementToCloud(Key elementKey, Key cloudKey)
	{
		// cloudKey must resolve to a Cloud; anything else fails this cast.
		Cloud cloud = (Cloud)pluginRegistry.findEntity(cloudKey);
		
		Keyed ent = pluginRegistry.findEntity(elementKey);
		if (ent instanceof GraphicElement)
		{
			GraphicElement ge = (GraphicElement)ent;
			// Off-page symbols are never added to a cloud.
			if ((ge instanceof Icon) && (((Icon) ge).isOffPageSymbol()))
			{
				return;
			}
			// A graphic element is replaced by the cloud element it depicts.
			ent = ge.getCloudElement();
		}
		// Entities that are not cloud members are ignored without error.
		if (!(ent instanceof CloudMember)) return;
		CloudMember member = (CloudMember)ent;
		
		// Both sides of the membership are set, so the cloud and the member agree.
		member.addToClouds(cloud);
		cloud.addToCloudMembers(member);
	}

	/**
	 * add multiple elements (or graphic elements) to a cloud
	 */
	public void addElementsToCloud(Collection<Key> keys, Key cloudKey)
	{
		// cloudKey must resolve to a Cloud. An empty key collection changes nothing.
		Cloud cloud = (Cloud)pluginRegistry.findEntity(cloudKey);
		
		Keyed ent;
		for (Key key : keys)
		{
			// skip text (annotation) in a logical/network view
			ent = pluginRegistry.findEntity(key);
			if (ent instanceof GraphicElement)
			{
				GraphicElement ge = (GraphicElement)ent;
				// Text and off-page symbols are skipped, and a graphic element is replaced by its
				// cloud element.
				if ((ge instanceof Text) || ((ge instanceof Icon) && (((Icon) ge).isOffPageSymbol())))
				{
					continue;
				}
				ent = ge.getCloudElement();
			}
			// Only Cloud and Node entities are added; this is narrower than addElementToCloud,
			// which takes any cloud member.
			if (!(ent instanceof Cloud) && !(ent instanceof Node)) continue;
			CloudMember member = (CloudMember)ent;
			
			// Both sides of the membership are set, as in addElementToCloud.
			member.addToClouds(cloud);
			cloud.addToCloudMembers(member);
		}
	}
	
	/**
	 * Same as a regular cloud, except also simulate a discovery
	 */
	public Key createTestCloud(Key parentCloudKey, Collection<Property> props)
	{
		// The cloud is created before the discovery runs, so it remains even when the simulation
		// fails.
		Key key = createCloud(parentCloudKey, props);
		try
		{
			// Any exception from the simulation is discarded, and the new key is returned anyway.
			drmSimulation.simulateDiscovery("Old Faithful", cloudFacade.find(key.getId()));
		}
		catch (Exception e)
		{
		}
		return key;
	}
	
	/**
	 * Get the names of the available DRM simulations
	 */
	public List<String> getDrmSimulations()
	{
		return drmSimulation.getSimulationNames();
	}
}
