/*
 * Provides the operations behind graph views of a network design: creating, linking, moving,
 * renaming, querying and removing clouds, nodes, sites, links, interfaces, protocols, capabilities
 * and annotations, and rendering views as streams or tooltips. Most methods turn a Key into a live
 * entity through pluginRegistry.findEntity, often replacing a GraphicElement with its cloud
 * element first, then delegate to the injected facades and helper beans and hand back Keys or
 * NamedKeys rather than entities. Several public entry points pass their arguments to
 * apiManager.invokeInterceptorsFor under their own name, and a same-named overload ending in an
 * InterceptorChain holds the working body. The two keyed stream renderers and deleteElement
 * synchronize on the static vinnyMutex, so they run one at a time within a class loader. The
 * link-path helpers at the end reduce a link's bottom node pairs to the cloud members shown in a
 * layout and build "arcs-low-high" selection keys from their ids.
 */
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
import com.dalvevan.api.vnd.CloudSeed;
import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.Rule;
import com.dalvevan.api.vnd.RuleProvider;
import com.dalvevan.api.vnd.exception.ExceptionHelper;
import com.dalvevan.api.vnd.exception.LinkingException;
import com.dalvevan.api.vnd.reference.network.IfConnectionBehavior;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.network.Bandwidth;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Site;
import com.dalvevan.vnd.entity.plugin.Plugin;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import com.dalvevan.api.util.NamedComparator;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.VndBusinessLogicProvider;
import com.dalvevan.api.vnd.cloudelement.TaggedInterface;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vnd.entity.cloud.TemplateProperty;
import com.dalvevan.vnd.entity.graphic.Arc;
import com.dalvevan.vnd.entity.graphic.Graphic;
import com.dalvevan.vnd.entity.graphic.ScaledElement;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;
import com.dalvevan.vnd.entity.network.Tie;
import java.util.Iterator;
import com.dalvevan.api.vnd.TraceApi;
import com.dalvevan.vnd.entity.graphic.Image;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.api.vfd.dto.equipment.DetachedLifeCycleObject;
import com.dalvevan.api.vnd.EntityInfoProvider;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;
import com.dalvevan.api.vnd.dto.network.DetachedProtocol;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.network.Protocol;
import java.util.Comparator;
import com.dalvevan.api.vnd.EntityFilter;
import com.dalvevan.vnd.entity.network.Bus;
import com.dalvevan.vnd.entity.report.Report;
import com.dalvevan.vnd.entity.rule.AbstractBoundRule;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.IconSymbol;
import com.dalvevan.api.vnd.LinkSymbol;
import com.dalvevan.api.vnd.Symbol;
import com.dalvevan.vfd.entity.facility.LibraryImage;
import com.dalvevan.vnd.entity.cloud.SearchableFacade;
import com.dalvevan.vnd.entity.network.IfDeviceTie;
import com.dalvevan.vnd.entity.network.LinkCableTie;
import com.dalvevan.vnd.entity.network.NodeDeviceTie;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;
import com.dalvevan.api.util.AlphaNumericComparator;
import com.dalvevan.vnd.entity.network.Circuit;
import java.util.TreeSet;
import com.dalvevan.vfd.entity.model.MapModel;

@Stateless
public class ElementDesignerBean implements ElementDesignerLocal
{
	private final static Logger log = Logger.getLogger(ElementDesignerBean.class);

	/**
	 * Static lock shared by every instance of this class in one class loader;
	 * getGraphViewDataAsStream, getServiceViewDataAsStream and deleteElement each hold it for
	 * their whole body, so rendering and deletion through this class run one at a time.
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
	 * Upper bound on candidate paths passed to traceService.getCandidatePathsForProtocol by
	 * getCandidatePaths; the initializer of 4 is the value left in place when the container
	 * injects no env entry named maxTraceSolutions.
	 */
	@Resource(name = "maxTraceSolutions")
	private int maxTraceSolutions = 4;

	/**
	 * Cost ceiling passed with maxTraceSolutions to the trace service; 10 stays in place when no
	 * maxTraceCost entry is injected.
	 */
	@Resource(name = "maxTraceCost")
	private double maxTraceCost = 10;
	
	
	public static final String DEFAULT_LINK_PROTOCOL = "Ethernet";


	/**
	 * Resolves the key and asks displayPropertyManager for the entity's display properties; the
	 * call differs from getAdvancedElementProperties only in its last boolean.
	 */
	public Collection<Property> getElementProperties(Key key)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		return displayPropertyManager.getDisplayProperties(ent,true,false);
	}
	
	public Class<? extends PageSource> getPropertyEditorSourceClass(String type)
	{
		// Maps a type name to a page source class through displayPropertyManager; no entity lookup
		// happens here.
		return displayPropertyManager.getPageSource(type);
	}
	
	/**
	 * Same lookup as getElementProperties with the last flag set to true, which is the only
	 * difference between the two.
	 */
	public Collection<Property> getAdvancedElementProperties(Key key)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		return displayPropertyManager.getDisplayProperties(ent,true,true);
	}
	
	public void updateElementProperties(Key key, Collection<Property> props)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		// The key is resolved first so interceptors receive the entity rather than the key; the
		// arguments match the overload below that takes a Keyed, the property collection and an
		// InterceptorChain.
		apiManager.invokeInterceptorsFor(this,"updateElementProperties", ent, props);
	}
	/**
	 * Body matching the interceptor call above; the work is a single write of the properties to
	 * the entity through displayPropertyManager.
	 */
	public void updateElementProperties(Keyed entity,Collection<Property> props,InterceptorChain chain)
	{
		displayPropertyManager.updateDisplayProperties(entity, props);
	}

	public List<NamedKey> getRelatedElementsForProperties(Key key)
	{
		// Passing null for the map means list-valued relations are dropped entirely, because the
		// overload below only reports them when a map is supplied.
		return getRelatedElementsForProperties(key, null);
	}

	/**
	 * Builds a flat list for a property panel: single relations become NamedKeys directly, while
	 * each list relation becomes a placeholder NamedKey whose real, sorted members are stored in
	 * relatedKeyLists under that placeholder. An unknown key gives an empty list, never null.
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
		
		List<NameKeyedPair> rels = displayPropertyManager.getRelatedElements(ent);
		if (rels != null)
		{
			for (NameKeyedPair rel : rels)
			{
				if (rel instanceof NameKeyedListPair)
				{
					// The placeholder key uses type "--" and id list.size()+1, so its id is its
					// 1-based position in the returned list; e.g. after two plain relations the
					// first list relation gets id 3, which keeps placeholder ids distinct within
					// one call.
					if (relatedKeyLists != null)
					{
						// create a new dummy key to represent the list
						NamedKey dummy = new NamedKey("--", list.size() + 1, rel.name);

						// create the list for the display
						List<NamedKey> keyList = new ArrayList<NamedKey>();
						for (Keyed sub : ((NameKeyedListPair)rel).keyedList)
						{
							NamedKey namedKey=null;
							// Documents show their filename and carry a link via NamedLinkKey;
							// other Named entities show their name; anything else falls back to
							// the simple class name and id, e.g. "Cable #57".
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
								String name = sub.getClass().getSimpleName() + " #" + sub.getKey().getId();
								namedKey = new NamedKey(sub.getKey(),name);
							}
							keyList.add(namedKey);
						}
						// Members are sorted before storing so the list under one placeholder has
						// a stable order; the outer list keeps the order the display property
						// manager returned.
						Collections.sort(keyList, new NamedKeyComparator(false));
						// put the list in the map with the dummy key
						relatedKeyLists.put(dummy, keyList);

						// add the dummy to the orginal list
						list.add(dummy);
					}
				}
				else
				{
					// Plain relations keep the label from the pair, not the related entity's own
					// name.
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

	/**
	 * Returns the first non-null transform any TransformStack3DProvider offers for the view
	 * entity; the format must be exactly "mxgraph", and an unknown key, any other format, or no
	 * willing provider all give null.
	 */
	public TransformStack3DLocal getGraphViewTransform(Key viewKey, String format)
	{
		log.debug("View Entity:" + viewKey.getAsString());
		Keyed ent = findEntity(viewKey);
		if (ent == null)
		{
			log.debug("View Entity found null");
			return null;
		}
		
		if (!format.equals("mxgraph"))
		{
			log.debug("Invalid format");
			return null;
		}
		
		// Providers are asked in the order the registry lists them, and the loop returns at the
		// first non-null answer, so a later provider cannot replace an earlier one's transform.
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

	/**
	 * The two-argument form passes a null elevation key, which the mxgraph and svg composite paths
	 * turn into a null z-range.
	 */
	public InputStream getGraphViewDataAsStream(Key viewKey, String format)
	{
		return getGraphViewDataAsStream(viewKey, null, format);
	}
	public InputStream getGraphViewDataAsStream(Key viewKey, Key elevKey, String format)
	{
		// Routes through the interceptor manager under this method name; the three arguments match
		// the overload below that also takes an InterceptorChain.
		return (InputStream)apiManager.invokeInterceptorsFor(this,"getGraphViewDataAsStream", viewKey, elevKey, format);
	}
	/**
	 * Picks a LayoutRenderer by format: visGraph uses the core plugin's renderer, while mxgraph,
	 * mxstyle and svg use the mxgraph plugin's renderer, and VfdContainer views render as
	 * composites except under visGraph, where they give null. The whole body runs under
	 * vinnyMutex, and the catch at the end turns every exception, including those thrown here for
	 * an unknown format or a missing renderer, into a null return.
	 */
	public InputStream getGraphViewDataAsStream(Key viewKey, Key elevKey, String format,InterceptorChain chain)
	{
		synchronized (vinnyMutex)
		{
			try
			{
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
						// The layout is addressed by the numeric id of the view key only; the
						// key's type part is not passed to the renderer.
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
							// The elevation narrows the composite: getViewRange supplies an array
							// read here as [0] and [1], and a missing elevation key or elevation
							// passes null as the range.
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
					if (renderer != null)
					{
						Keyed ent = pluginRegistry.findEntity(viewKey);
						if (ent != null && ent instanceof VfdContainer)
						{
							// The stylesheet for a composite ignores the elevation key and always
							// passes a null range.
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
				// Every failure, including the RuntimeExceptions raised above, ends here, so
				// callers see null rather than an exception; the stack trace is printed only when
				// debug logging is on.
				log.debug("error in getGraphViewDataAsStream");
				if(log.isDebugEnabled())
					e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * Renders an empty layout with the mxgraph plugin's renderer; unlike the keyed renderers it
	 * takes no lock and does not catch, so a missing renderer reaches the caller as a
	 * RuntimeException.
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

	/**
	 * Same pattern as getEmptyGraphViewDataAsStream, using the mxgraph plugin's ServiceRenderer
	 * instead of its LayoutRenderer.
	 */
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
	
	/**
	 * Goes through the interceptor manager; the overload below with the trailing InterceptorChain
	 * holds the rendering body.
	 */
	public InputStream getServiceViewDataAsStream(Key viewKey, String format)
	{
		return (InputStream)apiManager.invokeInterceptorsFor(this,"getServiceViewDataAsStream", viewKey, format);
	}
	/**
	 * All three accepted formats use the mxgraph plugin's ServiceRenderer, mapping mxgraph to
	 * "mxgraph", mxstyle to "mxgraphstylesheet" and svg to "svg", with no composite case. Like the
	 * graph view it holds vinnyMutex and returns null on any exception, but here the stack trace
	 * is printed whatever the log level.
	 */
	public InputStream getServiceViewDataAsStream(Key viewKey, String format,InterceptorChain chain)
	{
		synchronized (vinnyMutex)
		{
			try
			{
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
		// The cloud is cast without a check, so cloudKey must name a Cloud. A graphic element
		// stands for its cloud element, off-page symbol icons end the call, and anything that does
		// not end up a CloudMember is skipped silently.
		Cloud cloud = (Cloud)pluginRegistry.findEntity(cloudKey);
		
		Keyed ent = pluginRegistry.findEntity(elementKey);
		if (ent instanceof GraphicElement)
		{
			GraphicElement ge = (GraphicElement)ent;
			if ((ge instanceof Icon) && (((Icon) ge).isOffPageSymbol()))
			{
				return;
			}
			ent = ge.getCloudElement();
		}
		if (!(ent instanceof CloudMember)) return;
		CloudMember member = (CloudMember)ent;
		
		// Membership is written on both sides, so the member's clouds and the cloud's members
		// agree afterwards.
		member.addToClouds(cloud);
		cloud.addToCloudMembers(member);
	}

	/**
	 * add multiple elements (or graphic elements) to a cloud
	 */
	public void addElementsToCloud(Collection<Key> keys, Key cloudKey)
	{
		// Stricter than addElementToCloud: Text graphics are skipped as well as off-page icons,
		// and only Clouds and Nodes are added; any other CloudMember type falls through the
		// continue at the type check.
		Cloud cloud = (Cloud)pluginRegistry.findEntity(cloudKey);
		
		Keyed ent;
		for (Key key : keys)
		{
			// skip text (annotation) in a logical/network view
			ent = pluginRegistry.findEntity(key);
			if (ent instanceof GraphicElement)
			{
				GraphicElement ge = (GraphicElement)ent;
				if ((ge instanceof Text) || ((ge instanceof Icon) && (((Icon) ge).isOffPageSymbol())))
				{
					continue;
				}
				ent = ge.getCloudElement();
			}
			if (!(ent instanceof Cloud) && !(ent instanceof Node)) continue;
			CloudMember member = (CloudMember)ent;
			
			member.addToClouds(cloud);
			cloud.addToCloudMembers(member);
		}
	}
	
	/**
	 * Same as a regular cloud, except also simulate a discovery
	 */
	public Key createTestCloud(Key parentCloudKey, Collection<Property> props)
	{
		// Builds the cloud the normal way, then runs the simulation under a fixed simulation name;
		// any exception from the simulation is swallowed by the empty catch, so the new key is
		// returned whether or not it ran.
		Key key = createCloud(parentCloudKey, props);
		try
		{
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

    /*
     * Create a new top-level cloud and run the named discovery simulation on it.
     * A failed simulation is only logged.
     *
     * @param props collection of properties to assign to cloud
     * @param simulationName name of the simulation to run
     * 
     * @return the new cloud key
     */
    @Override
    public Key simulateDrm(Collection<Property> props, String simulationName)
    {
        Key key = createCloud(null, props);
        // The cloud is re-read by id because createCloud hands back only a Key.
        Cloud cloud = cloudFacade.find(key.getId());

        try
        {
            drmSimulation.simulateDiscovery(simulationName, cloud);
        }
        catch (Exception e)
        {
            log.debug("simulation failed.");
        }

        return key;
    }

    /**
     * Create a new Cloud.
     * 
     * @param parentCloudKey
     *            identifies the parent cloud to contain the new cloud
     * @param props
     *            collection of properties to assign to cloud
     * 
     * @return the new cloud key
     */
    @Override
    public Key createCloud(Key parentCloudKey, Collection<Property> props)
    {
        // A null parent key leaves parentCloud null, and that null is passed on to the interceptor
        // chain as the parent.
        Cloud parentCloud = null;
        if (parentCloudKey != null)
        {
            parentCloud = cloudFacade.find(parentCloudKey.getId());
        }

        // Interceptors and the chain overload receive the resolved Cloud, not its key.
        return (Key)apiManager.invokeInterceptorsFor(this, "createCloud", parentCloud, props);
    }

    @Override
    public Key createCloud(Cloud parentCloud, Collection<Property> props, InterceptorChain chain)
    {
        // Extract the name.
        String name = getNameFromProperties(props);

        // Create the cloud.
        Cloud c = cloudLogic.createCloudForDiagram(name, parentCloud);

        // Determine which templates to use and add as necessary on the cloud
        Set<Template> templatesForMe = new HashSet<Template>();
        // Every non-General category is treated as a possible template name; categories with no
        // template of that name are ignored, and the Set keeps one entry per template even when
        // several properties share a category.
        if (props != null)
            for (Property property : props)
            {
                String category = property.getCategory();
                if (!(category.equals(PropertyConstants.CATEGORY_GENERAL)))
                {
                    // Look for a template with this name
                    Template template = templateFacade.findByName(category);
                    if (template != null)
                    {
                        templatesForMe.add(template);
                    }
                }
            }

        // Add all property templates to the cloud
        for (Template template : templatesForMe)
        {
            // Bidirectional relationship
            c.addToTemplates(template);
            template.addToCloudElements(c);

            // Configure default properties
            createDefaultProperties(c, template);
        }

        // Add the remaining properties to the cloud (None template)
        if (props != null)
        {
            // After the templates have created their defaults, every supplied property except
            // General/Name is flagged modified with disabled reason "OVERRIDE", and the name is
            // flagged unmodified, before the whole collection goes to updateDisplayProperties; the
            // caller's Property objects are changed in place.
            for (Property prop : props)
            {
                // Override properties.
             	if (prop.getCategory().equals(PropertyConstants.CATEGORY_GENERAL)
                        && prop.getName().equals(PropertyConstants.NAME_NAME))
                {
                    prop.setModified(false);
                }
                else
                {
                    prop.setModified(true);
                    prop.setDisabledReason("OVERRIDE");
                }
             	
            }

            // Now get the display properties configured.
            displayPropertyManager.updateDisplayProperties(c, props);
        }

        return c.getKey();
    }

    /**
     * Create a new cloud based on the passed in seed rule.
     *
     * @param parentCloudKey identifies the parent cloud to contain the new cloud
     * @param props collection of properties to assign to cloud
     * @param seed a CloudSeed that encapsulates information about the
     * rule to use to seed the cloud
     * 
     * @return the new cloud key
     */
    @Override
    public Key createCloudfromSeed(Key parentCloudKey, Collection<Property> props, CloudSeed seed)
    {
        // Retrieve the specified plugin
        PluginLocal plugin = pluginRegistry.getPluginByNameContains(seed.getPluginName());
        // Each failing step (plugin, rule provider, rule) logs and returns null before any cloud
        // is created, so a null result means nothing was made.
        if (plugin == null)
        {
            log.error("createCloudfromSeed failed: plugin '" + seed.getPluginName() + "' not found");
            return null;
        }

        // Get the rule provider which has the rule
        RuleProvider provider = (RuleProvider) plugin.getImplementationFor(RuleProvider.class);
        if (provider == null)
        {
            log.error("createCloudfromSeed failed: plugin '" + seed.getPluginName() + "' does not have a RuleProvider");
            return null;
        }

        // Find the specified rule and execute it with the cloud
        Rule r = provider.getRule(seed.getRuleName());
        if (r == null)
        {
            log.error("createCloudfromSeed failed: plugin '" + seed.getPluginName()
                    + "' does not a rule '" + seed.getRuleName()+ "'");
            return null;
        }

        // Create a cloud assigned to the seed
        Key key = createCloud(parentCloudKey, props);

        // Bind the rule with the new cloud.
        r.createBoundRule(key, seed);

        return key;
    }

    /**
     * Create a new sub cloud with its own layout.
     * 
     * @param parentCloudKey
     *            identifies the parent cloud to contain the new cloud
     * @param viewKey
     *            identifies the layout to add the sub cloud's graphics to
     * @param props
     *            collection of properties to assign to cloud
     * 
     * @return the new cloud key
     */
    @Override
    public Key createSubCloud(Key parentCloudKey, Key viewKey, Collection<Property> props)
    {
        // Extract the name.
        String name = getNameFromProperties(props);

        // Get the plugin
        Plugin p = null;
        // Takes the first plugin named "Core", creating one under that name when none exists; that
        // plugin owns the new sub cloud and receives a preference for its layout.
        List<Plugin> plugins = pluginFacade.findByName("Core");
        if (plugins != null && !plugins.isEmpty())
        {
            p = plugins.get(0);
        }
        else
        {
            p = pluginFacade.create().with("com.dalvevan.vnd.plugin.core", "Core");
        }

        // Get the parent cloud
        Cloud parentCloud = cloudFacade.find(parentCloudKey.getId());

        // Create the sub cloud
        Cloud subcloud = cloudFacade.create().with(parentCloud, name, null, p);

        // Create a layout for this cloud
        name = subcloud.getName();
        // The layout is named after the cloud's stored name, read back from the new cloud, and the
        // plugin preference is created for it with a third argument of 0.
        Layout l = layoutFacade.create().with(name, subcloud, null);
        pluginPreferenceFacade.create().with(p, l, 0);

        // Defaults
        double x = -999999;
        // x and y start at -999999 because the check further down treats a coordinate as valid
        // only when it is strictly greater, so a missing X or Y property leaves it invalid.
        double y = -999999;

        // Determine which templates to use and add as necessary
        Set<Template> templatesForMe = new HashSet<Template>();

        // General template is always added
        templatesForMe.add(getGeneralTemplate());

        // The cloud template is always added as well
        templatesForMe.add(templateFacade.findByName("Cloud"));

        // General X and Y values are parsed from their first value string with Double.parseDouble,
        // so a non-numeric value throws NumberFormatException out of the method; other categories
        // are looked up as template names, with General and Cloud templates always present.
        if (props != null)
            for (Property property : props)
            {
                String category = property.getCategory();
                String propertyName = property.getName();
                if (category.equals(PropertyConstants.CATEGORY_GENERAL))
                {
                    if (propertyName.equals(PropertyConstants.X_NAME))
                    {
                        x = Double.parseDouble((String)property.getValues().get(0));
                    }
                    else if (propertyName.equals(PropertyConstants.Y_NAME))
                    {
                        y = Double.parseDouble((String)property.getValues().get(0));
                    }
                }
                else
                {
                    // Look for a template with this name
                    Template template = templateFacade.findByName(category);
                    if (template != null)
                    {
                        templatesForMe.add(template);
                    }
                }
            }

        // Add all necessary templates to the cloud
        for (Template template : templatesForMe)
        {
            // Bidirectional relationship
            subcloud.addToTemplates(template);
            template.addToCloudElements(subcloud);

            // Configure default properties
            createDefaultProperties(subcloud, template);
        }

        // Add the remaining properties to the cloud (None template)
        if (props != null)
        {
            for (Property prop : props)
            {
                // Override properties.
                if (prop.getCategory().equals(PropertyConstants.CATEGORY_GENERAL)
                        && prop.getName().equals(PropertyConstants.NAME_NAME))
                {
                    prop.setModified(false);
                }
                else
                {
                    prop.setModified(true);
                    prop.setDisabledReason("OVERRIDE");
                }
            }

            // Now get the display properties configured.
            displayPropertyManager.updateDisplayProperties(subcloud, props);
        }

        // Now attempt to process the coords.
        boolean pin = true;
        // Coordinates count only when both exceed the sentinel; e.g. X="40" with no Y leaves y at
        // -999999, so both reset to 0 and the graphics are added unpinned.
        if (x > -999999 && y > -999999)
        {
            pin = true;
        }
        else
        {
            log.debug("createSubcloud: Invalid coordinates: " + x + ", " + y);
            x = 0;
            y = 0;
            pin = false;
        }

        // And add this in.
        Layout layout = layoutFacade.find(viewKey.getId());
        if (layout != null)
        {
            log.debug("createSubcloud: adding graphics for node " + subcloud.getId());
            // A missing layout is only logged; the sub cloud and its own layout still exist and
            // the key is returned.
            layoutUpdater.addGraphicsForCloudMember(layout, subcloud, pin, x, y);
        }
        else
        {
            log.warn("createSubcloud: Unable to find layout " + viewKey.toString());
        }

        return subcloud.getKey();
    }

    /**
     * Bandwidth passed to linkabilityBean.connect by createLink when no Bandwidth property
     * supplies a value; a value from Bandwidth.parseBandwidth replaces it.
     */
    public static final Long DEFAULT_LINK_BANDWIDTH = 100000000L;
    /**
     * Oversubscription used by createLink when no Oversubscription property gives a parsable
     * number.
     */
    public static final Double DEFAULT_LINK_OVERSUBSCRIPTION = 1.0;

    /**
     * Create a Link between two cloud elements.
     * 
     * @param cloudKey
     *            key of the cloud
     * @param props
     *            collection of properties to assign to the link
     * @param fromKey
     *            key of the "from" element
     * @param toKey
     *            key of the "to" element
     * 
     * @return the new Link key
     * @throws LinkingException 
     */
    @Override
    public Key createLink(Key cloudKey, Collection<Property> props, Key fromKey, Key toKey) 
    									throws LinkingException
    {
        // Get graphic elements for this key
        Keyed aThing = pluginRegistry.findEntity(fromKey);
        Keyed zThing = pluginRegistry.findEntity(toKey);

        log.debug(String.format("createLink: graphicElements %s and %s", aThing, zThing));

        // Either end may be given as a graphic element and is replaced by the cloud element it
        // draws; both ends must then be CloudElements, or a LinkingException naming the classes
        // found is thrown.
        if (aThing instanceof GraphicElement)
        {
            aThing = ((GraphicElement)aThing).getCloudElement();
        }
        if (zThing instanceof GraphicElement)
        {
            zThing = ((GraphicElement)zThing).getCloudElement();            
        }

        if (!(aThing instanceof CloudElement) || !(zThing instanceof CloudElement))
        {
            String msg = String.format("Trying to create a link between invalid objects: %s and %s",
                    aThing == null ? "null" : aThing.getClass().getName(),
                    zThing == null ? "null" : zThing.getClass().getName()); 
            log.fatal("createLink: " + msg);
            throw new LinkingException(msg);
        }

        // Get the element
        log.debug(String.format("creatLink: cloudElements %s, %s", aThing, zThing));

        // Detect type.
        String protocol = "Ethernet";
        long bandwidth = DEFAULT_LINK_BANDWIDTH;
        double oversubscription = DEFAULT_LINK_OVERSUBSCRIPTION;
        long serverBandwidth = 0;
        // serverBandwidth starts at the protocol's default bandwidth for a multi-point protocol
        // and at 0 otherwise; this start value is taken for Ethernet before the property loop, so
        // a Protocol property changes the protocol used below but not this value.
        if (getProtocolMultiPoint(protocol))
            serverBandwidth = getProtocolDefaultBandwidth(protocol);

        if (props != null)
        {
            for (Property prop : props)
            {
                // Only non-template properties in the "Link" category are read; a name starting
                // with "Bandwidth" sets the link bandwidth, one starting with
                // "MultiPoint-Server-Bandwidth" sets the server bandwidth, and in each case only
                // the first value is used and blank values are skipped.
                if (!prop.isTemplateProperty() && prop.getCategory().equals("Link"))
                {
                    if (prop.getName().equals("Protocol"))
                    {
                        if (!prop.getValues().isEmpty())
                        {
                            String value = prop.getValues().get(0);
                            if (value != null && !value.isEmpty())
                                protocol = value;
                        }
                    }
                    else if (prop.getName().startsWith("Bandwidth"))
                    {
                        if (!prop.getValues().isEmpty())
                        {
                            String value = prop.getValues().get(0);
                            if (value != null && !value.isEmpty())
                               	bandwidth = Bandwidth.parseBandwidth(value);
                        }
                    }
                    else if (prop.getName().startsWith("MultiPoint-Server-Bandwidth"))
                    {
                        if (!prop.getValues().isEmpty())
                        {
                            String value = prop.getValues().get(0);
                            if (value != null && !value.isEmpty())
                            	serverBandwidth = Bandwidth.parseBandwidth(value);
                        }
                    }
                    else if (prop.getName().equals("Oversubscription"))
                    {
                        if (!prop.getValues().isEmpty())
                        {
                            String value = prop.getValues().get(0);
                            if (value != null && !value.isEmpty())
                                try
                                {
                                    // An unparsable oversubscription value is ignored by the empty
                                    // catch, leaving the default of 1.0.
                                    oversubscription = Double.parseDouble(value);
                                }
                                catch(Exception e){}
                        }
                    }
                }
            }
        }

        try
        {
            // The protocol is turned into a link tag by linkTagFactoryApi, and connect receives
            // the two ends as CloudElements with a final true, where createLinkPathFromCandidate
            // passes false.
            String linkTag = linkTagFactoryApi.makeTag(protocol);
            Link link = linkabilityBean.connect(bandwidth, oversubscription, linkTag, 
												(CloudElement)aThing, (CloudElement)zThing, true);
            // For a multi-point link whose server bandwidth is at least the link bandwidth, every
            // interface of the new link that already holds the MultiPoint-server capability takes
            // the server bandwidth; e.g. bandwidth 100 with server 400 sets 400 on those
            // interfaces, while server 50 changes nothing.
            if (getProtocolMultiPoint(protocol) && serverBandwidth >= bandwidth)
            {
                Capability serverCap = capabilityFacade.findOrCreate("MultiPoint-server");
                for (NetworkInterface nif : link.getInterfaces())
                {
                    if (nif.getCapabilities().contains(serverCap))
                    {
                        nif.setBandwidth(serverBandwidth);
                    }
                }
            }
            return link.getKey();
        }
        catch (LinkingException e)
        {
            log.fatal("Unable to create link: " + e.getMessage());
            throw e;
        }
        // A LinkingException may arrive wrapped in a runtime exception; unwrap it
        catch (RuntimeException ex)
        {
            // The root cause is found through ExceptionHelper; a wrapped LinkingException is
            // rethrown on its own so the checked type reaches the caller, while any other runtime
            // exception is rethrown unchanged.
            Throwable cause = ExceptionHelper.getRootCause(ex);
            if (cause instanceof LinkingException)
            {
                log.fatal("Unable to create link: " + cause.getMessage());
                throw (LinkingException)cause;
            }
            log.fatal("Unable to create link: " + ex.getMessage(), ex);
            throw ex;
        }
    }

    @Override
    public Map<String, NamedKey> getLinkEndKeys(Key linkKey)
    {

        // We'll return the keys in a map.
        Map<String, NamedKey> map = new HashMap<String, NamedKey>(4);

        // The key must name a Link; the map uses the fixed keys aInterface, aNode, zInterface and
        // zNode, taken from the link's first and last interfaces and their nodes.
        Link link = (Link) findEntity(linkKey);
        NetworkInterface nif = link.getFirstInterface();
        map.put("aInterface", new NamedKey(nif.getKey(), nif.getName()));
        map.put("aNode", new NamedKey(nif.getNode().getKey(), nif.getNode().getName()));

        nif = link.getLastInterface();
        map.put("zInterface", new NamedKey(nif.getKey(), nif.getName()));
        map.put("zNode", new NamedKey(nif.getNode().getKey(), nif.getNode().getName()));

        return map;
    }

    /**
     * Boolean to indicate that this link requires additional selection of
     * one of the interfaces.
     *
     * @param linkKey
     * @return
     */
    @Override
    public boolean postProcessingRequired(Key linkKey)
    {
        Link link = (Link) findEntity(linkKey);
        return linkabilityBean.postProcessingRequired(link);
    }

    /**
     * Link different ends of the link together.
     *
     * @param linkKey
     * @param interfaceKey
     */
    @Override
    public void postProcess(Key linkKey, Key interfaceKey)
    {
        Link link = (Link) findEntity(linkKey);
        NetworkInterface selectedInterface = (NetworkInterface) findEntity(interfaceKey);

        // Both keys are cast without checks, so they must name a Link and a NetworkInterface; what
        // the chosen interface changes is up to linkabilityBean.
        linkabilityBean.postProcess(link, selectedInterface);
    }

    @Override
    public Key createNrmNode(Key cloudKey, Key viewKey, Collection<Property> props,
            String realm, String id)
    {
        // Delegates with a null nrmNode to the six-argument form.
        return createNrmNode(cloudKey, viewKey, props, realm, id, null);
    }

    // Not implemented; always returns null.
    public Key createNrmNode(Key cloudKey, Key viewKey, Collection<Property> props,
            String realm, String id, Object nrmNode)
    {
        return null;
    }

    /**
     * Get the next available Physical interface number for a node
     *
     * @param nodeKey
     * @return
     */
    @Override
    public long getNextAvailableIntfNumber(Key nodeKey)
    {
        Node node = (Node)findEntity(nodeKey);
        return nodeFacade.getNextInterfaceNumber(node);
    }

    /**
     * Create a Physical Interface on a node.
     *
     * @param nodeKey - key of parent Node
     * @param name - name of intf (null if should use next available name)
     * @param interfaceNumber - if number for the intf (negative to use next available number)
     * @param bandwidth - bandwidth of intf
     *
     * @return the new interface key
     */
    @Override
    public Key createInterface(Key nodeKey, String name, long interfaceNumber, long bandwidth)
    {
        Node node = (Node)findEntity(nodeKey);
        // A negative number asks the node facade for the next free number, while zero and positive
        // numbers are used as given; the builder receives null as the parent interface.
        if (interfaceNumber < 0)
        {
            interfaceNumber = nodeFacade.getNextInterfaceNumber(node);
        }

        NetworkInterface nif =
                networkInterfaceFacade.create()
                .with(name, null, node, interfaceNumber)
                .with(bandwidth);

        return nif.getKey();
    }

    /**
     * Create a Physical Interface on a node.
     *
     * @param nodeKey - key of parent Node
     * @param name - name of intf (null if should use next available name)
     * @param bandwidth - bandwidth of intf
     *
     * @return the new interface key
     */
    @Override
    public Key createInterface(Key nodeKey, String name, long bandwidth)
    {
        // Passes -1 so the four-argument form picks the next available interface number.
        return createInterface(nodeKey, name, -1L, bandwidth);
    }

    /**
     * Create a Physical Interface on a node.
     *
     * @param nodeKey - key of parent Node
     * @param bandwidth - bandwidth of intf
     *
     * @return the new interface key
     */
    @Override
    public Key createInterface(Key nodeKey, long bandwidth)
    {
        // Passes a null name and, through the next overload, an interface number of -1.
        return createInterface(nodeKey, null, bandwidth);
    }

    /**
     * Create a sub Interface on a node.
     *
     * @param nodeKey - key of parent Node
     * @param parentKey - key of the parent interface of the sub intf
     * @param bandwidth - bandwidth of intf (0 to use parent bandwidth)
     *
     * @return the new interface key
     */
    @Override
    public Key createSubInterface(Key nodeKey, Key parentKey, long bandwidth)
    {
        Node node = (Node)findEntity(nodeKey);
        NetworkInterface parent = (NetworkInterface)findEntity(parentKey);
        // Any bandwidth below 1 inherits the parent's bandwidth. The name is the parent's name, a
        // dot, and one more than its current sub interface count, e.g. parent "eth0" with two subs
        // gives "eth0.3"; a null sub interface set counts as none.
        if (bandwidth < 1)
        {
            bandwidth = parent.getBandwidth();
        }

        // The sub interface still takes the node's next interface number, sharing the node-wide
        // numbering with physical interfaces.
        Long ifNumber = nodeFacade.getNextInterfaceNumber(node);
        String name = parent.getName() + "."
                + (parent.getSubInterfaces() == null ? 1 : (parent.getSubInterfaces().size() + 1));

        NetworkInterface nif =
                networkInterfaceFacade.create()
                .with(name, parent, node, ifNumber)
                .with(bandwidth);

        return nif.getKey();
    }

    /**
     * Perform any linking required for the chosen node.
     * Currently only logs and always returns true.
     *
     * @param origNode - key of the original node
     * @param externalID - nrm ID of the selected node
     * @param cloudKey - key of parent Cloud
     * @param layoutKey - key of the layout
     * @param realm - realm of the selected node
     * @throws Exception - if operation fails
     */
    @Override
    public boolean createNrmConnectedNodes(Key origNode, String externalID, Key cloudKey,
            Key layoutKey, String realm) throws Exception
    {
        log.debug("createNrmConnectedNodes");
        log.trace("Doing search on: " + externalID);

        return true;
    }

    /**
     * Create a Node within the cloud
     *
     * @param cloudKey - key of the parent Cloud
     * @param viewKey - key of the layout to add the node's graphics to
     * @param props - collection of properties of the Node
     *
     * @return a key for the new node instance
     */
    @Override
    public Key createNode(Key cloudKey, Key viewKey, Collection<Property> props)
    {
        // Extract values from property list.
        String name = getNameFromProperties(props);
        // The node is created first; templates, supplied properties, the name and the graphics are
        // then applied to it in that order.
        Cloud cloud = cloudFacade.find(cloudKey.getId());
        Node node = nodeFacade.create().with(cloud, name);
        double x = -999999, y = -999999;

        // Determine which templates to use and add as necessary, associating properties with template
        Map<Template, Set<Property>> templatesForMe = new HashMap<Template, Set<Property>>();

        // General template is always added
        templatesForMe.put(getGeneralTemplate(), null);

        // Unlike createCloud, each template maps to the supplied properties of its category, so
        // createDefaultProperties can fill a template's fields from those values instead of
        // defaults; General maps to null and always takes defaults. The first category with a
        // template also becomes the node type when none is set yet.
        if (props != null)
        {
            for (Property property : props)
            {
                String category = property.getCategory();
                String propertyName = property.getName();

                if (category.equals(PropertyConstants.CATEGORY_GENERAL))
                {
                    if (propertyName.equals(PropertyConstants.X_NAME))
                    {
                        x = Double.parseDouble((String)property.getValues().get(0));
                    }
                    else if (propertyName.equals(PropertyConstants.Y_NAME))
                    {
                        y = Double.parseDouble((String)property.getValues().get(0));
                    }
                }
                else
                {
                    // Look for a template with this name
                    Template template = templateFacade.findByName(category);
                    if (template != null)
                    {
                        // Make sure we have a node type
                        if (node.getNodeType() == null)
                            node.setNodeType(category);

                        // Grouping by template keeps several properties of one category together;
                        // e.g. two "Router" properties end up in one set handed over together
                        // below.
                        if (templatesForMe.containsKey(template))
                        {
                            templatesForMe.get(template).add(property);
                        }
                        else
                        {
                            Set<Property> propSet = new HashSet<Property>();
                            propSet.add(property);
                            templatesForMe.put(template, propSet);
                        }
                    }
                }
            }
        }

        // Add all templates to the Node
        for (Template template : templatesForMe.keySet())
        {
            // Bidirectional relationship
            node.addToTemplates(template);
            // Each template is linked both ways and filled through createDefaultProperties with
            // its collected properties; a template whose default is grouped switches the node to
            // CONNECTED, and no template switches it back, so one such template is enough.
            template.addToCloudElements(node);

            // Configure default properties
            createDefaultProperties(node, template, templatesForMe.get(template));

            // Set the behavior for how interfaces are connected/shown.
            if (template.isDefaultIFConnectionGrouped())
                node.setIfConnectionBehavior(IfConnectionBehavior.CONNECTED);
        }

        // Add the remaining properties to the node (None template)
        if (props != null)
        {
            log.debug("creatNode: set props for " + node);
            // Same override marking as createCloud, but each value of an overridden property is
            // logged at debug level and updateDisplayProperties is called with an extra true.
            for (Property prop : props)
            {
                // Override properties.
                if (prop.getCategory().equals(PropertyConstants.CATEGORY_GENERAL)
                        && prop.getName().equals(PropertyConstants.NAME_NAME))
                {
                    prop.setModified(false);
                }
                else
                {
                    prop.setModified(true);
                    prop.setDisabledReason("OVERRIDE");
                    log.debug("    set " + prop.getCategory() + ":" + prop.getName() + " = " + prop.getValues().size() + " items");
    				for (String s : prop.getValues()) 
    					log.debug("        '" + s + "'");
                }
            }

            // Now get the display properties configured.
            displayPropertyManager.updateDisplayProperties(node, props, true);
        }

        // Handle the name property.
        if (name != null && !name.isEmpty())
        {
            // Default the derived values.
            name = node.getName();
            // With a supplied name, the node's current name is recorded, with("") is called, and
            // the recorded name is put back only if that call changed it; with no name, only
            // with("") is called.
            node.with("");
            if (!node.getName().equals(name))
            {
                node.with(name);
            }
        }
        else
        {
            node.with("");
        }

        // Now attempt to process the coords.
        boolean pin = true;
        // Same coordinate rule as createSubCloud; both debug lines log the same raw values.
        if (x > -999999 && y > -999999)
        {
            log.debug("createNode: Valid coordinates(pix): " + x + ", " + y);
            log.debug("createNode: Valid coordinates(in) : " + x + ", " + y);
            pin = true;
        }
        else
        {
            log.debug("createNode: Invalid coordinates: " + x + ", " + y);
            x = 0;
            y = 0;
            pin = false;
        }
        // and add this in.
        Layout layout = layoutFacade.find(viewKey.getId());
        if (layout != null)
        {
            log.debug("createNode: adding graphics for node " + node.getId());
            // A missing layout is only logged and the node key is still returned.
            layoutUpdater.addGraphicsForCloudMember(layout, node, pin, x, y);
        }
        else
        {
            log.warn("createNode: Unable to find layout " + viewKey.toString());
        }

        return node.getKey();
    }

    /**
     * Create a site, unless a site with the same name already exists
     *
     * @param props - collection of properties of the Site
     *
     * @return a key for the new site, or null if a site with this name exists
     */
    @Override
    public Key createSite(Collection<Property> props)
    {
        // Extract the name so we can determine if we're returning an existing site
        String name = getNameFromProperties(props);

        // See if there are any sites already with this name
        List<Site> sites = siteFacade.findByName(name, 1, true);

        // New site if no sites found
        if (sites.size() == 0)
        {
            // Creates a site if it doesn't exist
            Site site = siteFacade.findOrCreate(name);
            // Reached only when the name search returned no site; findOrCreate then makes it, and
            // templates and properties follow the createCloud pattern with the General template
            // always added.
            Set<Template> templatesForMe = new HashSet<Template>();

            // General template is always added
            templatesForMe.add(getGeneralTemplate());

            // Determine which templates to use and add as necessary
            if (props != null)
                for (Property property : props)
                {
                    String category = property.getCategory();
                    if (category.equals(PropertyConstants.CATEGORY_GENERAL))
                        continue;

                    // Look for a template with this name
                    Template template = templateFacade.findByName(category);
                    if (template != null)
                    {
                        templatesForMe.add(template);
                    }
                }

            // Add all necessary templates to the site
            for (Template template : templatesForMe)
            {
                // Bidirectional relationship
                site.addToTemplates(template);
                template.addToCloudElements(site);

                // Configure default properties
                createDefaultProperties(site, template);
            }

            // Add the remaining properties to the site (None template)
            if (props != null)
            {
                for (Property prop : props)
                {
                    // Override properties.
                    if (prop.getCategory().equals(PropertyConstants.CATEGORY_GENERAL)
                            && prop.getName().equals(PropertyConstants.NAME_NAME))
                    {
                        prop.setModified(false);
                    }
                    else
                    {
                        prop.setModified(true);
                        prop.setDisabledReason("OVERRIDE");
                    }
                }

                // Now get the display properties configured.
                displayPropertyManager.updateDisplayProperties(site, props);
            }

            return site.getKey();
        }
        else
        {
            // A name already in use yields null, not the key of the existing site.
            return null;
        }
    }
    
    @Override
    public Key createSite(Collection<Property> props, String realm, String id) {
        // A null key means the name was taken, and then no external reference is created;
        // otherwise the realm and id are attached to the new site through
        // externalCloudElementFacade.
        Key key = createSite(props);
        if (key == null)
            return null;
        Site site = siteFacade.find(key.getId());
        externalCloudElementFacade.create()
            .with(realm, id, site);
        return key;
    }

    @Override
    public List<NamedKey> getAllSites() {
        return getAllSites(null);
    }

    /**
     * Sites are sorted with NamedComparator before listing; when nodeCounts is given, it is filled
     * in the same pass with each site's node count under the site key.
     */
    @Override
    public List<NamedKey> getAllSites(Map<Key, Integer> nodeCounts) {
        List<NamedKey> list = new ArrayList<>();
        List<Site> sites = siteFacade.findAll();
        Collections.sort(sites, new NamedComparator());
        for (Site s : sites) {
            if (nodeCounts != null)
                nodeCounts.put(s.getKey(), s.getNodes().size());
            list.add(new NamedKey(s.getKey(), s.getName()));
        }
        return list;
    }

    /**
     * Add a Node into a number of links by splitting those links.
     *
     * @param nodeKey Key of the node
     * @param linkKeys Keys of links to be split
     * @return error message or null
     */
    @Override
    public String addNodeInLinks(final Key nodeKey, final Collection<Key> linkKeys) {
        log.debug("addNodeInLinks("+nodeKey+", "+linkKeys.size()+" links)");
        for (Key linkKey : linkKeys)
            log.debug("    "+linkKey);
        
        Keyed entity =  findEntity(nodeKey);
        
        if (!(entity instanceof Node)) {
            log.error("addNodeInLinks: "+nodeKey+" is not a Node");
            return "Unable to split link" + (linkKeys.size()==1 ? "" : "s") +": the dropped object was not a Node";
        }
        
        Node node = (Node)entity;
        
        // Keys that do not resolve to a Link are logged and dropped, so the counts in the messages
        // below refer only to resolved links, while the plural in the non-Node message uses all
        // supplied keys.
        List<Link> links = new ArrayList<>(linkKeys.size());
        for (Key linkKey : linkKeys) {
            Keyed linkentity = findEntity(linkKey);
            if (linkentity instanceof Link) {
                links.add((Link)linkentity);
            } else {
                log.warn("addNodeInLinks: "+linkKey+" is not a Link");
            }
        }
        
        try {
            //Split all links that are splittable by this node
            List<Link> splittableLinks = linkabilityBean.getSplittableLinks(node, links);
            // Only the links linkabilityBean reports as splittable by this node are split; the
            // rest are left unchanged and reported in the returned message.
            linkabilityBean.splitLinks(node, splittableLinks);
            int numToSplit = links.size();
            int numSplittable = splittableLinks.size();
            // Message by counts: all split gives null; none splittable names the count or says
            // "The link"; otherwise the split and unsplit counts are reported, e.g. 3 links with 1
            // splittable gives "Only 1 link was splittable by R1, 2 were not split."
            int numUnsplit = numToSplit-numSplittable;
            if (numUnsplit <= 0)
                return null;
            else if (numSplittable == 0) {
                if (numToSplit > 1)
                    return "None of the "+numToSplit+" links were splittable by " + node.getName();
                else
                    return "The link was not splittable by " + node.getName();
            }
            else if (numSplittable == 1) {
                return "Only 1 link was splittable by " + 
                    node.getName() + ", " + numUnsplit + (numUnsplit > 1 ? " were" : " was") + " not split.";
            }
            else {
                return "Only "+numSplittable+" links were splittable by " + 
                    node.getName() + ", " + numUnsplit + (numUnsplit > 1 ? " were" : " was") + " not split.";
            }
        } catch (Exception ex) {
            // Any exception from finding or splitting becomes a returned message instead of
            // propagating, so a non-null return always means something was not split.
            log.error("Unable to split links: " + ex.getMessage(), ex);
            return "Unable to split links: "+ex.getMessage();
        }
    }
    

    /**
     * Turns the key form into a TaggedInterface by resolving the interface and, when the link key
     * is present and non-empty, the link; the tag is copied as is.
     */
    private TaggedInterface toTaggedInterface(TaggedInterfaceKey tifkey) {
        TaggedInterface tif = new TaggedInterface();
        tif.setNetworkInterface((NetworkInterface)pluginRegistry.findEntity(tifkey.getInterfaceKey()));
        tif.setTag(tifkey.getTag());
        if (tifkey.getLinkKey() != null && !tifkey.getLinkKey().isEmpty())
            tif.setLink((Link)pluginRegistry.findEntity(tifkey.getLinkKey()));
        return tif;
    }
    
    /**
     * The reverse conversion: builds NamedKeys from the tie's interface and optional link and
     * keeps the tag, so ties can be sent to callers without entities.
     */
    private TaggedInterfaceKey toTaggedInterfaceKey(Tie tie) {
        TaggedInterfaceKey tifkey = new TaggedInterfaceKey();
        tifkey.setInterfaceKey(new NamedKey(tie.getNetworkInterface().getKey(), tie.getNetworkInterface().getName()));
        tifkey.setTag(tie.getTag());
        if (tie.getLink() != null)
            tifkey.setLinkKey(new NamedKey(tie.getLink().getKey(), tie.getLink().getName()));
        return tifkey;
    }
    
    @Override
    public void addInterfaceToGroup(String groupName, TaggedInterfaceKey tifkey) {
        // The tagged interface is resolved and connected to the named group by
        // internalConnectivityApi; the list form below repeats this once per entry.
        internalConnectivityApi.connectToGroup(toTaggedInterface(tifkey), groupName);
    }
    
    @Override
    public void addInterfacesToGroup(String groupName, List<TaggedInterfaceKey> tifkeys) {
        for (TaggedInterfaceKey tifkey : tifkeys)
            internalConnectivityApi.connectToGroup(toTaggedInterface(tifkey), groupName);
    }

    @Override
    public void removeInterfaceFromGroup(TaggedInterfaceKey tifkey) {
        // disconnect takes an array; each interface is sent as its own one-element array, so the
        // list form makes one call per interface.
        internalConnectivityApi.disconnect(new TaggedInterface[]{toTaggedInterface(tifkey)});
    }
    
    @Override
    public void removeInterfacesFromGroup(List<TaggedInterfaceKey> tifkeys) {
        for (TaggedInterfaceKey tifkey : tifkeys)
            internalConnectivityApi.disconnect(new TaggedInterface[]{toTaggedInterface(tifkey)});
    }
    
    @Override
    public String renameBus(Key nodeKey, String oldName, String newName) {
        // Non-Node keys give null; for a Node the result string comes straight from
        // internalConnectivityApi.renameGroup.
        Keyed ent =  pluginRegistry.findEntity(nodeKey);
        if (ent != null && ent instanceof Node) {
            Node node = (Node)ent;
            return internalConnectivityApi.renameGroup(node, oldName, newName);
        } else
            return null;
    }

    @Override
    public String createBusForNode(Key nodeKey, String name) {
        // Same shape as renameBus: non-Node keys give null, otherwise the result of
        // internalConnectivityApi.createGroup is returned.
        Keyed ent =  pluginRegistry.findEntity(nodeKey);
        if (ent != null && ent instanceof Node) {
            Node node = (Node)ent;
            return internalConnectivityApi.createGroup(node, name);
        } else
            return null;
    }
    
    /**
     * Returns the first value of the first General/Name property that has values, or "" when none
     * exists or props is null; callers pass that empty string on as the name.
     */
    private String getNameFromProperties(Collection<Property> props) {
        if (props != null) {
            for (Property property : props) {
                if (property.getCategory().equals(PropertyConstants.CATEGORY_GENERAL)
                        && property.getName().equals(PropertyConstants.NAME_NAME)
                        && !property.getValues().isEmpty())
                    return property.getValues().get(0);
            }
        }
        return "";
    }
    
    private void createDefaultProperties(CloudElement element, Template template) {
        createDefaultProperties(element, template, null);
    }
    
    /**
     * For each template property the element has no values for yet, one Property is created per
     * value of every supplied property whose name matches ignoring case, or one holding the
     * template default if none matched. E.g. template field "Vendor" with supplied "vendor"=[a,b]
     * creates two properties a and b; fields that already hold values are left untouched.
     */
    private void createDefaultProperties(CloudElement element, Template template, Set<Property> properties) {
        for (TemplateProperty templateProperty : template.getTemplateProperties()) {
            if (element.getPropertyList(templateProperty) == null
                    || element.getPropertyList(templateProperty).size() <= 0) {
                boolean found = false;
                if (properties != null) {
                    for (Property property : properties) {
                        if (property.getName().equalsIgnoreCase(templateProperty.getName())) {
                            for (String val : property.getValues())
                                propertyFacade.create().with(val, templateProperty, element);
                            found = true;
                        }
                    }
                }
                if (!found) {
                    propertyFacade.create()
                        .with(templateProperty.getDefaultValue(), templateProperty, element);
                }
            }
        }
    }
    
    /**
     * The General template is looked up by the category constant on each call; the create methods
     * add it to their template sets unconditionally.
     */
    private Template getGeneralTemplate() {
        return templateFacade.findByName(PropertyConstants.CATEGORY_GENERAL);
    }

    @Override
    public Collection<NamedKey> getLayoutsForCloud(Key cloudKey) {
        // A HashSet is returned, so the layouts come back in no particular order.
        Cloud c = cloudFacade.find(cloudKey.getId());
        final Set<NamedKey> keys = new HashSet<>();
        for (Layout l : c.getLayouts())
            keys.add(new NamedKey(l.getKey(), l.getName()));
        return keys;
    }

    @Override
    public void moveElements(List<Key> keys, double deltaX, double deltaY) {
        
        /*
         * Based on the set of keys we have been given, create set of entities
         * to move. An entity is not included in the list if:
         * o the key is for a 2-vertex link (its movement is automatically
         *   defined by the movements of its anchor nodes).
         * o the key is for a regular graphic (not an icon or multipoint link)
         *   (moving graphics is not implemented)
         */
        Set<GraphicElement> elements = new HashSet<>();
        if (keys != null) {
            for (Key key : keys) {

                // Keys are looked up as graphic elements by id only, so the key's type part plays
                // no part here.
                GraphicElement element = graphicElementFacade.find(key.getId());
                
                if (element instanceof Arc) {
                    if (((Arc)element).getGraphicElements().size() > 2)
                        elements.add(element);
                    else
                        log.debug("moveElement: Move 2-point link ignored");
                } else if (element instanceof Graphic) {
                    log.warn("moveElement: Move graphic not implemented");
                } else
                    elements.add(element);
            }
        }
        
        /*
         * For each entity in our set, see if the entity is "anchored".
         * a) If it is anchored to a 2-node link, do nothing. Its movement
         * is automatically defined by the movements of its anchor nodes.
         * b) Otherwise if it is anchored to some other entity which is
         * also in our set, do nothing. In this case the movement of this
         * child entity is automatically defined by the movement of its
         * anchor parent.
         * c) Otherwise, move the entity in the given x and y direction by
         * the given deltas.
         */
        for (GraphicElement element : elements) {
            GraphicElement anchor = element.getAnchor();
            
            boolean doIgnoreAnchor = false;
            
            if (anchor != null) {
            
                if (anchor instanceof Arc) {
                    Arc arc = (Arc)anchor;
                    Set<GraphicElement> ges = arc.getGraphicElements();
                    GraphicElement aGraphicElement = null;
                    GraphicElement zGraphicElement = null;
                    if (ges.size() == 2) {
                        Iterator<GraphicElement> iterator = ges.iterator();
                        aGraphicElement = iterator.next();
                        zGraphicElement = iterator.next();
                    }
                    // When the anchor arc has exactly two elements they are its ends; otherwise
                    // both stay null and contains(null) is false, so only case b can still skip
                    // the element.
                    if (elements.contains(aGraphicElement) || elements.contains(zGraphicElement))
                        // Case a): don't move, since the two-node arc moved automatically with its nodes
                        doIgnoreAnchor = true;
                }
                
                // Case b): don't move, since the movement of the anchor entity will result in
                // the automatic movement of this entity
                if (elements.contains(anchor))
                    doIgnoreAnchor = true;

            }
            
            if (!doIgnoreAnchor) {
                // The move adds the deltas to absolute coordinates and pins the element;
                // redoGraphicLayout clears that pin again.
                element.setAbsoluteX(element.getAbsoluteX() + deltaX);
                element.setAbsoluteY(element.getAbsoluteY() + deltaY);
                // pin the element since it has been moved
                element.setPinned(true);
            }

        }
        
    }

    @Override
    public void resizeElements(List<Key> keys, double width, double height) {
        Set<GraphicElement> elements = new HashSet<>();
        // Scaled elements and two-point arcs are skipped with a debug log and other graphics with
        // a warning; every remaining element gets the same absolute width and height, not a scaled
        // one.
        for (Key key : keys) {
            GraphicElement element = graphicElementFacade.find(key.getId());
            if (element instanceof ScaledElement)
                log.debug("resizeElement: resize scaled element ignored");
            else if (element instanceof Arc) {
                if (((Arc)element).getGraphicElements().size() > 2) {
                    if (!(element instanceof ScaledElement))
                        elements.add(element);
                } else
                    log.debug("resizeElement: resize 2-point link ignored");
            } else if (element instanceof Graphic) {
                log.warn("resizeElement: resize graphic not implemented");
            } else
                elements.add(element);
        }
        for (GraphicElement element : elements) {
            element.setW(width);
            element.setH(height);
        }
    }
    
    /**
     * Summarises a delete request for facility items: counts cables, equipment and other entities,
     * counts devices and cables that still have node or link ties, and counts items per life-cycle
     * state; unknown keys are skipped.
     */
    @Override
    public Map<String,Object> getVfdDeletedObjectCategories(Key viewKey, Set<Key> keys) {

        int numberLinkedDevices = 0;
        int numberLinkedCables = 0;
        int numberEquipment = 0;
        int numberCables = 0;
        int numberOther = 0;
        Map<String,Integer> numberLCStateItems = new HashMap<>();
        for (Key key : keys) {

            Keyed ent =  pluginRegistry.findEntity(key);

            if (ent == null)
                continue;
            
            if (ent instanceof LifeCycleObject) {
                String state = ((LifeCycleObject)ent).getLifeCycleState().getPrimaryStateName();
                int c = numberLCStateItems.containsKey(state) ? numberLCStateItems.get(state) : 0;
                numberLCStateItems.put(state, c+1);
            }
            
            // Cable is tested before Equipment, so an entity that is both is counted once, as a
            // cable.
            if (ent instanceof Cable)
                numberCables++;
            else if (ent instanceof Equipment)
                numberEquipment++;
            else
                numberOther++;
            
            if (ent instanceof Device) {
                if (!((Device)ent).getNodeDeviceTies().isEmpty())
                    numberLinkedDevices++;
            } else if (ent instanceof Cable) {
                if (!((Cable)ent).getLinkCableTies().isEmpty())
                    numberLinkedCables++;
            }
        }
        
        Map<String,Object> objectCategories = new HashMap<>();
        objectCategories.put("linkedDevices", numberLinkedDevices);
        objectCategories.put("linkedCables", numberLinkedCables);
        objectCategories.put("cables", numberCables);
        objectCategories.put("equipment", numberEquipment);
        objectCategories.put("other", numberOther);
        // Each state gets its own "<state>Items" entry and every state except "Decommissioned"
        // adds to nonDecommissionedItems; e.g. two Active and one Decommissioned item give
        // ActiveItems=2, DecommissionedItems=1 and nonDecommissionedItems=2.
        int nonDecomItems = 0;
        for (String state : numberLCStateItems.keySet()) {
            if (!state.equals("Decommissioned"))
                nonDecomItems += numberLCStateItems.get(state);
            objectCategories.put(state+"Items", numberLCStateItems.get(state));
        }
        objectCategories.put("nonDecommissionedItems",nonDecomItems);

        return objectCategories;
    }
    
    @Override
    public Map<String,Object> getVndDeletedObjectCategories(Key viewKey, Set<Key> keys) {

        // For views which are actually clouds, get the cloud
        Keyed cloudEnt = pluginRegistry.findEntity(viewKey);
        // currentCloud is set only when the view key names a Cloud; for any other view it stays
        // null, and then every node and every cloud below counts as implicit.
        Cloud currentCloud = null;
        if (cloudEnt != null && cloudEnt instanceof Cloud)
            currentCloud = (Cloud)cloudEnt;

        int numberCloudNodes = 0;
        int numberMultiRefNodes = 0;
        int numberImplicitNodes = 0;
        int numberImplicitClouds = 0;
        int numberCloudClouds = 0;
        int numberBareLinks = 0;
        int numberLinksWithSublinks = 0;
        int numberLinkedDevices = 0;
        int numberTexts = 0;
        int numberEntsNotDeletable = 0;
        int numberOther = 0;
        String deleteMessage = null;
        Map<String,Integer> numberLCStateItems = new HashMap<>();
        for (Key key : keys) {
            
            log.debug("key type = " + key.getType());
            
            // Get the entity
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null)
                continue;
            
            // If any instance of a vendor extension is unhappy with a delete operation going ahead,
            // keep track of how many objects this is the case for.  If there is a message to display
            // in the dialog with the summary, capture it.
            if (ent instanceof GraphicElement && !(ent instanceof Text)) {
                // Graphics other than Text are replaced by their cloud element, and a graphic
                // without one is skipped; Text stays itself and is counted as a text below.
                log.debug("got a graphicELement");
                ent = ((GraphicElement)ent).getCloudElement();
                if (ent == null)
                    continue;
            }
            // Every VndBusinessLogicProvider is asked, and each refusal adds one, so an entity
            // refused by two providers adds two to entsNotDeletable; only the first refusal
            // message is kept.
            for (VndBusinessLogicProvider provider : pluginRegistry.getImplementationsFor(null, VndBusinessLogicProvider.class)) {
                Pair<Boolean,String> result = provider.checkDeleteAllowed(ent);
                if (!result.getA()) {
                    log.error("got "+ent+": "+result.getB());
                    numberEntsNotDeletable++;
                    if (deleteMessage == null)
                        deleteMessage = result.getB();
                }
            }

            
            // This bit keeps track of the number of objects with a particular Life Cycle State.
            if (ent instanceof LifeCycleObject) {
                String state = ((LifeCycleObject)ent).getLifeCycleState().getPrimaryStateName();
                int c = numberLCStateItems.containsKey(state) ? numberLCStateItems.get(state) : 0;
                numberLCStateItems.put(state, c+1);
            }
            
   
            // Count nodes
            if (ent instanceof Node) {
                Node node = (Node)ent;
                //check if the parent cloud of the node is the same as the current cloud
                boolean isCurrentCloudChild = false;
                boolean isOtherCloudChild = false;
                // Node classes: in the current cloud and also in another gives multiRefNodes, only
                // in the current cloud gives cloudNodes, and anything else, including no clouds at
                // all, gives implicitNodes.
                for (Cloud parentCloud : node.getClouds()) {
                    if (currentCloud != null && parentCloud.equals(currentCloud))
                        isCurrentCloudChild = true;
                    else
                        isOtherCloudChild = true;
                }
                if (isCurrentCloudChild && isOtherCloudChild) {
                    numberMultiRefNodes++;
                    log.debug("got a multi-referenced node: "+node.getName());
                } else if (isCurrentCloudChild) {
                    numberCloudNodes++;
                    log.debug("got a current cloud node: "+node.getName());
                } else {
                    numberImplicitNodes++;
                    log.debug("got an implicit node: "+node.getName());
                }
                if (!node.getNodeDeviceTies().isEmpty())
                    numberLinkedDevices++;
            } else if (ent instanceof Cloud) { // count clouds
                Cloud cloud = (Cloud)ent;
                //check if the parent cloud of the cloud is the same as the current cloud
                boolean isCurrentCloudChild = false;
                // Clouds have no multi-reference count: a cloud inside the current cloud counts in
                // cloudClouds whatever other parents it has.
                for (Cloud parentCloud : cloud.getClouds()) {
                    if (currentCloud != null && parentCloud.equals(currentCloud))
                        isCurrentCloudChild = true;
                }
                if (isCurrentCloudChild) {
                    numberCloudClouds++;
                    log.debug("got a current cloud cloud: "+cloud.getName());
                } else {
                    numberImplicitClouds++;
                    log.debug("got an implicit cloud: "+cloud.getName());
                }
            } else if (ent instanceof Link) { // count links
                Link link = (Link)ent;
                // A link that carries any sublinks is counted apart from a bare link.
                if (!link.getCarriedSublinks().isEmpty()) {
                    numberLinksWithSublinks++;
                    log.debug("got a link with sublinks: "+link.getName());
                } else {
                    numberBareLinks++;
                    log.debug("got a bare link: "+link.getName());
                }
            } else if (ent instanceof Text) {
                numberTexts++;
                log.debug("got a text");
            } else {
                numberOther++;
                log.debug("got something else: "+ent.getClass().getSimpleName());
            }
            
        }
        
        Map<String,Object> objectCategories = new HashMap<>();
        objectCategories.put("entsNotDeletable", numberEntsNotDeletable);
        // deleteMessage is present only when some provider refused, so its absence means every
        // provider allowed the delete.
        if (deleteMessage != null)
            objectCategories.put("deleteMessage", deleteMessage);
        objectCategories.put("cloudNodes", numberCloudNodes);
        objectCategories.put("multiRefNodes", numberMultiRefNodes);
        objectCategories.put("implicitNodes", numberImplicitNodes);
        objectCategories.put("cloudClouds", numberCloudClouds);
        objectCategories.put("implicitClouds", numberImplicitClouds);
        objectCategories.put("bareLinks", numberBareLinks);
        objectCategories.put("linksWithSublinks", numberLinksWithSublinks);
        objectCategories.put("linkedDevices", numberLinkedDevices);
        objectCategories.put("texts", numberTexts);
        objectCategories.put("other", numberOther);
        int nonDecomItems = 0;
        for (String state : numberLCStateItems.keySet()) {
            if (!state.equals("Decommissioned"))
                nonDecomItems += numberLCStateItems.get(state);
            objectCategories.put(state+"Items", numberLCStateItems.get(state));
        }
        objectCategories.put("nonDecommissionedItems",nonDecomItems);

        return objectCategories;
    }

    @Override
    public void removeElement(Key parentKey, Key key) {
        // Removes the cloud member behind the given key from the parent cloud.
        // If the parentKey is a Layout, the layout's cloud is used. Text is deleted.

        Cloud parentCloud = null;

        // A Layout parent stands for the cloud it belongs to; any other parent type ends the call
        // with only a debug log.
        Keyed ent = pluginRegistry.findEntity(parentKey);
        if (ent instanceof Cloud) {

            parentCloud = (Cloud)ent;

        } else if (ent instanceof Layout) {

            parentCloud = ((Layout)ent).getCloud();

        } else {

            log.debug("removeElement: parent must be layout or cloud.");
            return;

        }

        log.debug("removeElement: key = " + key);

        ent = pluginRegistry.findEntity(key);
        if (ent == null) {

            log.warn("removeElement: Key " + key.getAsString() + "not found");

        } else if (ent instanceof Arc) {

            // Arcs and images are left as they are; Text is the only graphic handed to vinny.whack
            // here.
            log.debug("removeElement: Skipping removal of arc from cloud");

        } else if (ent instanceof Image) {

            log.debug("removeElement: Skipping removal of image from cloud");

        } else if (ent instanceof Text) {

            log.debug("removeElement: Deleting text " + ent.toString());
            vinny.whack(ent);

        } else if (ent instanceof CloudMember) {
            CloudMember cm = (CloudMember)ent;
            // Only a direct member of the parent cloud is removed; a member not in getCloudMembers
            // is logged as implicit to the layout and left alone.
            if (parentCloud.getCloudMembers().contains(cm)) {

                log.debug("removeElement: removing " + cm.toString());
                cm.removeFromClouds(parentCloud);
                parentCloud.removeFromCloudMembers(cm);

                // Now that cloud membership has changed, change primary cloud,
                // if primary was removed.
                if (cm.getPrimaryCloud() == null ||
                        cm.getPrimaryCloud() == parentCloud) {

                    // When the removed cloud was the primary, or there was none, the primary is
                    // cleared and cloudMemberFacade.pickPrimaryCloud is asked to choose again.
                    cm.withPrimary(null);
                    cloudMemberFacade.pickPrimaryCloud(cm);

                }

            } else {

                log.debug("removeElement: Skipping removal of " + cm.toString() + " implicit to layout.");

            }

        } else if (ent instanceof GraphicElement) {
            // A graphic of a cloud member is treated the same as the member itself; graphics whose
            // cloud element is not a CloudMember are ignored.
            CloudElement ce = ((GraphicElement)ent).getCloudElement();
            if (ce instanceof CloudMember) {
                CloudMember cm = (CloudMember)ce;
                if (parentCloud.getCloudMembers().contains(cm)) {

                    log.debug("removeElement: removing " + cm.toString());
                    cm.removeFromClouds(parentCloud);
                    parentCloud.removeFromCloudMembers(cm);

                    // Now that cloud membership has changed, change primary cloud,
                    // if primary was removed.
                    if (cm.getPrimaryCloud() == null ||
                            cm.getPrimaryCloud() == parentCloud) {

                        cm.withPrimary(null);
                        cloudMemberFacade.pickPrimaryCloud(cm);

                    }

                } else {

                    log.debug("removeElement: Skipping removal of " + cm.toString() + " implicit to layout.");

                }

            }
        }
    }

    @Override
    public void removeElements(Key parentKey, Collection<Key> keys) {
        // Removes the cloud members behind the given keys from the parent cloud.
        // If the parentKey is a Layout, the layout's cloud is used. Text is deleted.

        Cloud parentCloud = null;

        // Same handling as removeElement applied to each key in turn; the parent is resolved once,
        // and a missing key only logs a warning before the next key.
        Keyed ent = pluginRegistry.findEntity(parentKey);
        if (ent instanceof Cloud) {

            parentCloud = (Cloud)ent;

        } else if (ent instanceof Layout) {

            parentCloud = ((Layout)ent).getCloud();

        } else {

            log.debug("removeElement: parent must be layout or cloud.");
            return;

        }

        for (Key key: keys) {

            log.debug("removeElement: key = " + key);

            ent = pluginRegistry.findEntity(key);
            if (ent == null) {

                log.warn("removeElement: Key " + key.getAsString() + "not found");

            } else if (ent instanceof Arc) {

                log.debug("removeElement: Skipping removal of arc from cloud");

            } else if (ent instanceof Image) {

                log.debug("removeElement: Skipping removal of image from cloud");

            } else if (ent instanceof Text) {

                log.debug("removeElement: Deleting text " + ent.toString());
                vinny.whack(ent);

            } else if (ent instanceof CloudMember) {
                CloudMember cm = (CloudMember) ent;
                if (parentCloud.getCloudMembers().contains(cm)) {

                    log.debug("removeElement: removing " + cm.toString());
                    cm.removeFromClouds(parentCloud);
                    parentCloud.removeFromCloudMembers(cm);

                    // Now that cloud membership has changed, change primary cloud,
                    // if primary was removed.
                    if (cm.getPrimaryCloud() == null ||
                            cm.getPrimaryCloud() == parentCloud) {

                        cm.withPrimary(null);
                        cloudMemberFacade.pickPrimaryCloud(cm);

                    }

                } else {

                    log.debug("removeElement: Skipping removal of " + cm.toString() + " implicit to layout.");

                }

            } else if (ent instanceof GraphicElement) {
                CloudElement ce = ((GraphicElement) ent).getCloudElement();
                if (ce instanceof CloudMember) {
                    CloudMember cm = (CloudMember) ce;
                    if (parentCloud.getCloudMembers().contains(cm)) {

                        log.debug("removeElement: removing " + cm.toString());
                        cm.removeFromClouds(parentCloud);
                        parentCloud.removeFromCloudMembers(cm);

                        // Now that cloud membership has changed, change primary cloud,
                        // if primary was removed.
                        if (cm.getPrimaryCloud() == null ||
                                cm.getPrimaryCloud() == parentCloud) {

                            cm.withPrimary(null);
                            cloudMemberFacade.pickPrimaryCloud(cm);

                        }

                    } else {

                        log.debug("removeElement: Skipping removal of " + cm.toString() + " implicit to layout.");

                    }

                }
            }
        }
    }

    @Override
    public Pair<Boolean,String> deleteElement(Key key) {
        // Holds vinnyMutex like the keyed renderers, so a deletion through this class never
        // overlaps a render through this class.
        synchronized(vinnyMutex) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null) {

                return new Pair<Boolean, String>(false, "Unable to find element: " + key);

            } else {

                // A non-Text graphic stands for its cloud element, which is what gets checked and
                // passed on; a graphic without one reports not found.
                if (ent instanceof GraphicElement && !(ent instanceof Text)) {
                    ent = ((GraphicElement) ent).getCloudElement();
                    if (ent == null) {
                        return new Pair<Boolean, String>(false, "Unable to find element: " + key);
                    }
                }

                log.debug("deleteElement: Deleting " + ent.toString());

                // Perform plugin validation (clouds are not checked)
                if (!(ent instanceof Cloud)) {
                    // Clouds skip provider validation; for anything else the first provider that
                    // refuses ends the call and its own Pair is returned unchanged.
                    for (VndBusinessLogicProvider p : pluginRegistry.getImplementationsFor(null, VndBusinessLogicProvider.class)) {
                        Pair<Boolean, String> result = p.checkDeleteAllowed(ent);
                        if (!result.getA()) {
                            log.error("deleteElement: unable to delete " + ent + ": " + result.getB());
                            return result;
                        }
                    }
                }

                if (ent instanceof Cloud) {

                    // Need to perform primary cloud update to deleting cloud's primary members after
                    // cloud is deleted.
                    List<CloudMember> members = new ArrayList<CloudMember>(((Cloud) ent).getPrimaryCloudMembers());

                    // The primary members are copied before vinny.whack so the list is still
                    // available afterwards, when each of them is given to pickPrimaryCloud.
                    try {

                        vinny.whack(ent);

                    } catch (RuntimeException e) {

                        // A failure is reported as false with the root cause's message instead of
                        // propagating, and nothing after the failed call runs.
                        Throwable rootCause = ExceptionHelper.getRootCause(e);
                        return new Pair<Boolean, String>(false, "Unable to delete element: " + rootCause.getMessage());

                    }

                    // Choose primary clouds for deleting cloud's member
                    for (CloudMember cm : members) {

                        cloudMemberFacade.pickPrimaryCloud(cm);

                    }

                } else {

                    // Otherwise, just delete.

                    try {

                        vinny.whack(ent);

                    } catch (RuntimeException e) {

                        Throwable rootCause = ExceptionHelper.getRootCause(e);
                        return new Pair<Boolean, String>(false, "Unable to delete element: " + rootCause.getMessage());

                    }
                }

            }
        }

        // Reached only when no branch above returned early.
        return new Pair<Boolean,String>(true, "Success");
    }

    @Override
    public Key addAnnotation (Key viewKey, Key relatedKey, String content, double x, double y) {

        // An unknown view throws IllegalArgumentException here, unlike the other layout lookups in
        // this class, which only log.
        Layout layout = layoutFacade.find(viewKey.getId());
        if (layout == null) {

            String msg = "addAnnotation: Unable to find layout " + viewKey.toString();
            log.fatal(msg);
            throw new IllegalArgumentException(msg);

        }

        log.debug("addAnnotation: adding annotation " + content + " relatedKey = " + relatedKey);

        // Relate to graphic parent.
        GraphicElement anchor = null;
        CloudElement cloudElement = null;
        double annotationX = 0.0;
        double annotationY = 0.0;

        if (relatedKey != null) {

            // The related key is tried first as a graphic element id; if none exists it is tried
            // as a cloud element id and replaced by that element's first non-Text graphic in this
            // layout, in the order getGraphicElements yields.
            anchor = graphicElementFacade.find(relatedKey.getId());
            if (anchor == null) {

                CloudElement ce = cloudElementFacade.find(relatedKey.getId());
                if (ce != null) {
                    for (GraphicElement ge : ce.getGraphicElements()) {

                        if (layout.equals(ge.getLayout()) &&
                                !(ge instanceof Text)) {

                            anchor = ge;
                            break;

                        }

                    }

                }

            }

            if (anchor!= null) {

                // Annotations on annotations climb to the first non-Text ancestor, stopping at a
                // Text that has no anchor, so positions are taken relative to that element.
                while (anchor instanceof Text && anchor.getAnchor() != null) {

                    anchor = anchor.getAnchor();

                }

                if (anchor instanceof Arc) {

                    // Position is on the arc
                    Arc arc = (Arc) anchor;
                    Set<GraphicElement> ges = arc.getGraphicElements();
                    GraphicElement aGraphicElement = null;
                    GraphicElement zGraphicElement = null;
                    if (ges.size() == 2) {
                        Iterator<GraphicElement> iterator = ges.iterator();
                        aGraphicElement = iterator.next();
                        zGraphicElement = iterator.next();

                    }

                    double tailX = aGraphicElement.getAbsoluteX();
                    // The arc ends are taken at each end graphic's absolute x and its vertical
                    // centre, y plus half the height; x is not centred.
                    double tailY = aGraphicElement.getAbsoluteY() + aGraphicElement.getH() / 2.0;
                    double headX = zGraphicElement.getAbsoluteX();
                    double headY = zGraphicElement.getAbsoluteY() + zGraphicElement.getH() / 2.0;
                    double x1 = headX - tailX;
                    double y1 = headY - tailY;
                    double x2 = x - tailX;
                    double y2 = y - tailY;
                    // Projection onto the arc from its tail: u is the dot product and v the cross
                    // product, both divided by the squared length. E.g. tail (0,10), head (100,10)
                    // and cursor (25,20) give x1=100, y1=0, x2=25, y2=10, so u=2500/10000=0.25 and
                    // v=1000/10000=0.1.
                    double arcLenSquared = x1*x1 + y1*y1;

                    // u is the position along the arc, v the signed offset from its line,
                    // both relative to the arc length
                    double u = (x1*x2+y1*y2)/arcLenSquared;
                    double v = (x1*y2-x2*y1)/arcLenSquared;

                    log.debug(String.format("arc (%f, %f) -> (%f, %f)", tailX, tailY, headX, headY));
                    log.debug(String.format("cursor *%f, %f)", x, y));
                    log.debug(String.format("Avec (%f, %f), Bvec (%f, %f)", x1, y1, x2, y2));
                    log.debug(String.format("arcLen = %f", arcLenSquared));
                    log.debug(String.format("anchor u,v = (%f, %f)", u, v));

                    annotationX = u;
                    annotationY = v;

                } else {
                    // For any other anchor the text stores its offset from the anchor's absolute
                    // position; e.g. cursor (130,80) on an anchor at (100,50) stores (30,30).
                    annotationX = x - anchor.getAbsoluteX();
                    annotationY = y - anchor.getAbsoluteY();

                }

                cloudElement = anchor.getCloudElement();
                if (cloudElement == null) {
                    log.warn("addAnnotation: cloud element not found for anchor " + anchor.toString());
                }

            } else {

                log.warn("addAnnotation: anchor not found for id = " + relatedKey.getId());

            }

        }

        // Without a related key or a found anchor, the text is created with null anchor and cloud
        // element and placed at 0,0; x and y are used only for anchored annotations.
        Text t = textFacade.create().with(content, layout, cloudElement, anchor);

        // Width and height are measured on the macro-expanded HTML text for the cloud element, not
        // on the raw content.
        String dispText = displayPropertyManager.getMacroDisplayText(cloudElement, content, DisplayPropertyManagerLocal.DisplayFormat.HTML);

        // Add coordinates
        t.setX(annotationX);
        t.setY(annotationY);
        t.setW(Text.calcStringWidth(dispText));
        t.setH(Text.calcStringHeight(dispText));
        t.useDefaultAlignments();

        return t.getKey();
    }

    @Override
    public Key getDrillTargetCloud(Key key, Key parentCloudKey) {

        // Returns the cloud to open for an element: a cloud returns itself, a node returns one of
        // its clouds unless the parent cloud's rule-based members include it, and anything else
        // gives null.
        Keyed ent = pluginRegistry.findEntity(key);
        Cloud parentCloud = null;
        if (parentCloudKey != null) {
            parentCloud = cloudFacade.find(parentCloudKey.getId());
        }

        if (ent instanceof GraphicElement) {
            CloudElement ce = ((GraphicElement)ent).getCloudElement();
            if (ce instanceof Cloud) {
                // If it's a cloud, just go there
                return ce.getKey();
            } else if (ce instanceof Node) {
                // If it's a rule-based member, this doesn't go anywhere;
                // otherwise go to one of the node's clouds
                Node node = (Node)ce;
                // Unlike the plain Node branch below, this one asks for rule-based members even
                // when parentCloud is null, passing null to the facade.
                if (cloudFacade.getRuleBasedCloudMembers(parentCloud, null).contains(node)) {
                    return null;
                } else {
                    Set<Cloud> clouds = node.getClouds();
                    // The cloud comes from a Set iterator, so for a node in several clouds which
                    // one is returned depends on the set's order.
                    return clouds.iterator().next().getKey();
                }
            }

        } else if (ent instanceof Cloud) {
            return key;
        } else if (ent instanceof Node) {
            // If a node, then if it's a rule-based member, then this doesn't go anywhere.
            // otherwise go to one of the clouds the node is a member of
            Node node = (Node)ent;
            if (parentCloud != null && cloudFacade.getRuleBasedCloudMembers(parentCloud, null).contains(node)) {
                return null;
            }
            Set<Cloud> clouds = node.getClouds();
            return clouds.iterator().next().getKey();
        }

        return null;
    }

    @Override
    public List<LinkPath> getCandidatePaths(Key startKey, Key endKey, String protocol, long bandwidth) {

        log.debug("getCandidatePaths from " + startKey + " to " + endKey);
        // Find Cloud elements from keys
        Keyed ent = pluginRegistry.findEntity(startKey);
        if (ent == null) {
            log.warn("getCandidatePaths: null start element");
            return new ArrayList<LinkPath>();
        }

        Layout layout = null;
        CloudElement start = null;
        if (ent instanceof CloudElement) {

            start = (CloudElement) ent;

        } else if (ent instanceof GraphicElement) {

            start = ((GraphicElement) ent).getCloudElement();
            layout = ((GraphicElement) ent).getLayout();
        }

        ent = pluginRegistry.findEntity(endKey);
        if (ent == null) {
            log.warn("getCandidatePaths: null end element");
            return new ArrayList<LinkPath>();
        }

        CloudElement end = null;
        if (ent instanceof CloudElement) {

            end = (CloudElement)ent;

        } else if (ent instanceof GraphicElement) {

            end = ((GraphicElement)ent).getCloudElement();

        }

        // Get traceable lists
        try {

            // Asks the trace service for at most maxTraceSolutions paths within maxTraceCost, with
            // fixed false and null arguments; any exception gives an empty list after a warning.
            List<LinkPath> paths = traceService.getCandidatePathsForProtocol(start, end, false, protocol, bandwidth, null, maxTraceSolutions, maxTraceCost);
            return paths;

        } catch (Exception e) {

            log.warn("traceService.getCandidatePaths: " + e.getMessage());

        }
        return new ArrayList<LinkPath>();
    }

    @Override
    public NamedKey getLinkFromLinkPath (Key linkPathKey) {
        // The key must name a LinkPath that already has a link.
        LinkPath path = (LinkPath)findEntity(linkPathKey);
        return new NamedKey(path.getLink().getKey(), path.getLink().getName());
    }

    @Override
    public Key createPathFromCandidate(LinkPath path, String protocol, long bandwidth,
                                       NetworkInterface aInterface, NetworkInterface zInterface)
            throws LinkingException{

        log.debug("createPathFromCandidate");

        return createLinkPathFromCandidate(path, protocol, bandwidth, aInterface, zInterface).getKey();

    }

    @Override
    public LinkPath createLinkPathFromCandidate(LinkPath path, String protocol, long bandwidth,
                                               NetworkInterface aInterface, NetworkInterface zInterface)
            throws LinkingException {

        log.debug("createPathFromCandidate");

        // An empty candidate returns null before anything is created. Missing end interfaces come
        // from the first sublink's A tie and the last sublink's Z tie, each re-read through
        // tieFacade by id before its interface is read.
        int numSublinks = path.getSublinks().size();
        if (numSublinks < 1) {
            return null;
        }

        if (aInterface == null) {
            Sublink firstSublink = path.getSublinks().get(0);
            Tie t = firstSublink.getATie();
            t = tieFacade.find(t.getId());
            aInterface = t.getNetworkInterface();
        }

        if (zInterface == null) {
            Sublink lastSublink = path.getSublinks().get(numSublinks -1);
            Tie t = lastSublink.getZTie();
            t = tieFacade.find(t.getId());
            zInterface = t.getNetworkInterface();
        }

        Link newLink;

        // This can throw a LinkingException.
        try {

            double oversubscription = 1.0;
            String linkTag = linkTagFactoryApi.makeTag(protocol);

            // The new link uses oversubscription 1.0 and a tag made from the protocol, and passes
            // false as the last argument where createLink passes true.
            newLink = linkabilityBean.connect( bandwidth,
                                                        oversubscription,
                                                        linkTag,
                                                        aInterface,
                                                        zInterface, false);
            newLink.setName("FIXME");
            newLink.setNameAutoGenerated(true);

        } catch (LinkingException e) {

            log.fatal("createPathFromCandidate: Unable to connect: " + e.getMessage());
            throw e;

        }

        // The path returned by persistLinkPath replaces the candidate reference and is what the
        // caller receives.
        path = linkPathFacade.persistLinkPath(newLink, path);

        return path;
    }

    @Override
    public LinkPath createLinkPathCandidateFromTracePath(TraceApi.TracePath tracePath) {

        // Builds a LinkPath candidate, not persisted here, with one Sublink per directed link
        // numbered from 0 in trace order. A_TO_Z keeps the link's first tie as A and last as Z,
        // any other direction swaps them; e.g. two links, the second Z to A, give positions 0 and
        // 1, with the second sublink's A tie being that link's last tie.
        LinkPath lp = new LinkPath();
        List<Sublink> sublinks = new ArrayList<Sublink>();

        int position=0;
        for (TraceApi.DirectedLink dl : tracePath.getDirectedLinks()) {

            Sublink localSublink = new Sublink();
            localSublink.setLinkPath(lp);
            localSublink.setPathPosition(position);

            Link l = linkFacade.find(dl.getLink().getId());

            if (dl.getTraceDirection() == TraceApi.TraceDirectionEnum.A_TO_Z) {

                localSublink.setATie(l.getFirstTie());
                localSublink.setZTie(l.getLastTie());

            } else {

                localSublink.setZTie(l.getFirstTie());
                localSublink.setATie(l.getLastTie());

            }

            sublinks.add(localSublink);
            ++position;
        }

        lp.setSublinks(sublinks);

        return lp;
    }

    @Override
    public Set<Key> getGraphicKeysForCloudElements(Collection<Key> keys, Key layoutKey) {
        // Without a layout, cloud element keys are returned as they are, minus nulls; with one,
        // the facade maps them to graphic keys in that layout by layout id.
        if (layoutKey == null || layoutKey.isEmpty()) {
            Set<Key> answer = new HashSet<Key>(keys.size());
            for (Key key : keys) {
                // Drop nulls.
                if (key != null) {
                    answer.add(key);
                }
            }
            return answer;
        }

        return graphicElementFacade.getGraphicKeysForCloudElements(keys, layoutKey.getId());
    }
    
    @Override
    public Key getGraphicKeyForCloudElement(Key key, Key layoutKey) {

        // Returns the first key the set iterator yields when the element has several graphics in
        // the layout; none gives null.
        if ( (layoutKey == null) || layoutKey.isEmpty() ) {
            return key;
        }

        Set<Key> ceSet = new HashSet<Key>();

        ceSet.add(key);
        Set<Key> geSet = graphicElementFacade.getGraphicKeysForCloudElements(ceSet, layoutKey.getId());

        if (geSet.isEmpty()) {
            return null;
        }

        return geSet.iterator().next();
    }

    @Override
    public Set<Key> getCloudKeysForGraphicElements(Collection<Key> keys) {
        Set<Key> set = new HashSet<Key>(keys.size());

        for (Key key : keys) {
            // A null from getCloudKeyForGraphicElement, as for an unknown key, goes into the set
            // as a null entry.
            set.add(getCloudKeyForGraphicElement(key));
        }


        return set;
    }

    @Override
    public NamedKey getCloudKeyForGraphicElement(Key key) {
        // Resolution order: a layout gives its cloud, a graphic its cloud element, a placement its
        // item, then any Named entity its own key and name, and finally the key with
        // getElementName's result; each step falls through to the next when its target is null.
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null) return null;
        if (ent instanceof Layout) {
            Cloud c = ((Layout)ent).getCloud();
            if (c != null) return new NamedKey(c.getKey(), c.getName());
        }
        if (ent instanceof GraphicElement) {
            CloudElement ce = ((GraphicElement)ent).getCloudElement();
            if (ce != null) return new NamedKey(ce.getKey(), ce.getName());
        }
        if (ent instanceof VfdItemPlacement) {
            VfdItem ce = ((VfdItemPlacement)ent).getItem();
            if (ce != null) return new NamedKey(ce.getKey(), ce.getName());
        }
        if (ent instanceof Named) {
            return new NamedKey(key, ((Named)ent).getName());
        }
        return new NamedKey(key, getElementName(key));
    }

    @Override
    public List<NamedKey> getLifeCycleKeys(List<Key> source) {
        // Each check is independent, so one key can add more than one entry, and an entity that is
        // none of layout, graphic, placement or LifeCycleObject adds none. The last check casts to
        // Named, so a LifeCycleObject reaching it must also be Named.
        List<NamedKey> result = new ArrayList<>();
        for (Key key : source) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null) continue;
            if (ent instanceof Layout) {
                Cloud c = ((Layout)ent).getCloud();
                if (c != null && c instanceof LifeCycleObject) {
                    result.add(new NamedKey(c.getKey(), c.getName()));
                }
            }
            if (ent instanceof GraphicElement) {
                CloudElement ce = ((GraphicElement)ent).getCloudElement();
                if (ce != null && ce instanceof LifeCycleObject) {
                    result.add(new NamedKey(ce.getKey(), ce.getName()));
                }
            }
            if (ent instanceof VfdItemPlacement) {
                VfdItem item = ((VfdItemPlacement)ent).getItem();
                if (item != null && item instanceof LifeCycleObject) {
                    result.add(new NamedKey(item.getKey(), item.getName()));
                }
            }
            if (ent instanceof LifeCycleObject) {
                result.add(new NamedKey(key, ((Named)ent).getName()));
            }
        }
        return result;
    }
    
    @Override
    public Cloud getCloud(Key cloudKey) {
        // A layout stands for its cloud; any other non-Cloud entity raises the ClassCastException
        // and gives null, as does an unknown key.
        Cloud c = null;
        try {
            Keyed ent = pluginRegistry.findEntity(cloudKey);
            if (ent instanceof Layout)
                ent = ((Layout)ent).getCloud();
            return (Cloud)ent;
        } catch (ClassCastException cce) {
            return c;
        }
    }

    @Override
    public List<NamedKey> getCarriedPaths(Key key) {
        List<NamedKey> list = new ArrayList<>();
        // A graphic stands for its link and a LinkPath for the link it forms; the result names the
        // paths whose sublinks this link carries.
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof LinkPath) {
            ent = ((LinkPath)ent).getLink();
        }
        if (ent instanceof Link) {
            Link link = (Link) ent;
            for (Sublink sl : link.getCarriedSublinks()) {
                list.add(new NamedKey(sl.getLinkPath().getKey(), sl.getLinkPath().getName()));
            }
        }
        return list;
    }

    @Override
    public List<NamedKey> getCarryingPaths(Key key) {
        // Lists the link's own paths through getPaths, in contrast to getCarriedPaths, which goes
        // through getCarriedSublinks.
        List<NamedKey> list = new ArrayList<>();
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof Link) {
            Link link = (Link) ent;
            for (LinkPath path : link.getPaths()) {
                list.add(new NamedKey(path.getKey(), path.getName()));
            }
        }
        return list;
    }

    @Override
    public List<NamedKey> getCarryingPathsWithPurpose(Key key) {
        // Same as getCarryingPaths, but each NamedKey carries the path's purpose in place of its
        // name.
        List<NamedKey> list = new ArrayList<>();
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof Link) {
            Link link = (Link) ent;
            for (LinkPath path : link.getPaths()) {
                list.add(new NamedKey(path.getKey(), path.getPurpose()));
            }
        }
        return list;
    }

    @Override
    public List<NamedKey> getLinksInPath(Key key) {
        List<NamedKey> list = new ArrayList<>();
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof LinkPath) {
            LinkPath path = (LinkPath) ent;
            // Order the sublinks by their position in the path.
            List <Sublink> subLinks = path.getSublinks();
            // The path's own sublink list is sorted in place by position, so the returned links
            // follow path order; each sublink contributes its A tie's link, or its Z tie's link
            // when the A side has none.
            Collections.sort(subLinks, new Comparator<Sublink>() {
                @Override
                public int compare(Sublink i, Sublink j) {
                    return (i.getPathPosition() - j.getPathPosition());
                }
            });
            for (Sublink sl : subLinks) {
                if (sl.getATie() != null && sl.getATie().getLink() != null) {
                    Link l = sl.getATie().getLink();
                    list.add(new NamedKey (l.getKey(), l.getName()));
                } else if (sl.getZTie() != null && sl.getZTie().getLink() != null) {
                    Link l = sl.getZTie().getLink();
                    list.add(new NamedKey (l.getKey(), l.getName()));
                }
            }
        }
        return list;
    }

    @Override
    public NamedKey getLinkForPath(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof LinkPath) {
            Link link = ((LinkPath)ent).getLink();
            return new NamedKey(link.getKey(), link.getName());
        }
        return null;
    }

    @Override
    public String getElementName(Key key) {
        // Resolves graphics and placements to what they represent, then tries Named, then a
        // Document's filename, then a public getName found by reflection; every miss or failure
        // gives "" rather than null.
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null) return "";
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof VfdItemPlacement) {
            ent = ((VfdItemPlacement)ent).getItem();
        }
        if (ent instanceof Named) {
            String name = ((Named) ent).getName();
            return name == null ? "" : name;
        }
        if (ent instanceof Document) {
            String name = ((Document) ent).getFilename();
            return name == null ? "" : name;
        }
        try {
            // A null result from getName makes toString throw, and the catch below turns that into
            // "".
            String name = ent.getClass().getMethod("getName").invoke(ent).toString();
            return name == null ? "" : name;
        } catch (Exception ex) {
            // Ignore if entity does not have getName
        }
        return "";
    }
    
    @Override
    public DetachedLifeCycleState getElementLifeCycleState(Key key) {
        // Graphic elements and placements are resolved to the element they represent
        try {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null) return null;
            if (ent instanceof GraphicElement) {
                ent = ((GraphicElement)ent).getCloudElement();
            }
            if (ent instanceof VfdItemPlacement) {
                ent = ((VfdItemPlacement)ent).getItem();
            }
            // Anything that is not a DetachedLifeCycleObject has no state and gives null;
            // exceptions are printed and also give null.
            if (!(ent instanceof DetachedLifeCycleObject)) return null;
            return ((DetachedLifeCycleObject)ent).getLifeCycleState();
        } catch (Exception ex) {
            // handles several exceptions
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isElementOutOfService(Key key) {
        try {
            Keyed ent = pluginRegistry.findEntity(key);
            // Unlike getElementLifeCycleState, graphics and placements are not resolved here, so a
            // graphic's key gives false.
            if (ent == null || !(ent instanceof DetachedLifeCycleObject)) return false;
            return ((DetachedLifeCycleObject)ent).isOutOfService();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    @Override
    public DetachedLifeCycleState getPortLifeCycleState(Key deviceKey, Key portDescKey) {
        try {
            // Builds a DevicePort from the device and port description and asks it for the state;
            // a key of another type raises ClassCastException, which the catch turns into null.
            Device dev = (Device)pluginRegistry.findEntity(deviceKey);
            if (dev == null) return null;
            PortDescription pd = (PortDescription)pluginRegistry.findEntity(portDescKey);
            if (pd == null) return null;
            DevicePort dp = new DevicePort(dev, pd);
            return dp.getLifeCycleState();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    @Override
    public boolean isPortOutOfService(Key deviceKey, Key portDescKey) {
        try {
            // Same construction as getPortLifeCycleState, with false for every missing entity or
            // failure.
            Device dev = (Device)pluginRegistry.findEntity(deviceKey);
            if (dev == null) return false;
            PortDescription pd = (PortDescription)pluginRegistry.findEntity(portDescKey);
            if (pd == null) return false;
            DevicePort dp = new DevicePort(dev, pd);
            return dp.isOutOfService();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    @Override
    public EntityInfoProvider.Module getElementOpenableModule(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null) return null;
        
        // Providers are asked in registry order and the first non-null module wins.
        for (EntityInfoProvider provider : pluginRegistry.getImplementationsFor(null, EntityInfoProvider.class)) {
            EntityInfoProvider.Module m = provider.getOpenableModule(ent);
            if (m != null) return m;
        }
        return null;
    }
    
    @Override
    public Long getCloudElementId(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof CloudElement) {
            return ((CloudElement)ent).getId();
        }
        return null;
    }
    
    @Override
    public boolean renameElement(Key key, String name) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        // Sites must keep unique names: the facade check is given the site's own id, and a name in
        // use makes the call return false. Other cloud elements are renamed freely and marked as
        // no longer auto-named, and any other entity is renamed through a reflective
        // setName(String).
        if (ent instanceof Site) {
            if (siteFacade.isNameUsed(name, ((Site) ent).getId())) {
                log.warn("renameElement failed for " + ent.getClass().getCanonicalName() + ": site name in use");
                return false;
            }
            ((Site) ent).setName(name);
            ((Site) ent).setNameAutoGenerated(false);
        } else if (ent instanceof CloudElement) {
            ((CloudElement) ent).setName(name);
            ((CloudElement) ent).setNameAutoGenerated(false);
        } else {
            try {
                ent.getClass().getMethod("setName", String.class).invoke(ent, name);
            } catch (Exception ex) {
                log.error("renameElement failed for " + ent.getClass().getCanonicalName(), ex);
                return false;
            }
        }
        return true;
    }

    @Override
    public Set<NamedKey> getSubClouds(Key key) {
        Set<NamedKey> list = new HashSet<>();
        Keyed ent = pluginRegistry.findEntity(key);
        // Starts from a layout's cloud or a graphic's element; the result holds the clouds among
        // the rule-based members, not just the direct members.
        if (ent instanceof Layout) {
            Cloud c = ((Layout) ent).getCloud();
            if (c != null) ent = c;
        }
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof Cloud) {
            for (CloudMember ce : cloudFacade.getRuleBasedCloudMembers((Cloud) ent, null)) {
                if (ce instanceof Cloud) {
                    list.add(new NamedKey(ce.getKey(), ce.getName()));
                }
            }
        }
        return list;
    }

    @Override
    public NamedKey getImmediateParent(Key key) {
        NamedKey nK=null;
         Keyed recvdObj = pluginRegistry.findEntity(key);
         // Uses the first placement the item's container set yields, so an item in several
         // containers gives whichever the set returns first; anything other than an item gives
         // null.
         if (recvdObj instanceof com.dalvevan.vfd.entity.facility.VfdItem){

              Set <com.dalvevan.vfd.entity.placement.VfdItemPlacement>c=((com.dalvevan.vfd.entity.facility.VfdItem)recvdObj).getContainers();
               if(c!= null && !c.isEmpty()) {
                   com.dalvevan.vfd.entity.placement.VfdItemPlacement vfdItemPlac = c.iterator().next() ;
                   return new NamedKey(vfdItemPlac.getContainer().getKey() , vfdItemPlac.getContainer().getName());
               }
         }
   return nK;
    }
    
    @Override
    public Set<NamedKey> getParentClouds(Key key) {
        Set<NamedKey> list = new HashSet<>();
        Keyed ent = pluginRegistry.findEntity(key);
        // Lists the clouds that directly hold this cloud; non-cloud entities give an empty set.
        if (ent instanceof Layout) {
            Cloud c = ((Layout) ent).getCloud();
            if (c != null) ent = c;
        }
        if (ent instanceof GraphicElement) {
            ent = ((GraphicElement)ent).getCloudElement();
        }
        if (ent instanceof Cloud) {
            for (Cloud c : ((Cloud)ent).getClouds()) {
                list.add(new NamedKey(c.getKey(), c.getName()));
            }
        }
        return list;
    }
    
    @Override
    public List<String> getProtocolNames() {
        List<String> list = new ArrayList<>();
        List<Protocol> ps = protocolFacade.findAll();
        for (Protocol p : ps) {
            list.add(p.getName());
        }
        // Names are sorted ignoring case, so the list order does not depend on storage order.
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return o1.toString().compareToIgnoreCase(o2.toString());
            }
        });
        return list;
    }

    @Override
    public List<String> getUserCreatableProtocolNames() {
        List<String> list = new ArrayList<>();
        List<Protocol> ps = protocolFacade.findAll();
        for (Protocol p : ps) {
            String name = p.getName();
            // Only names linkTagFactoryApi reports as user creatable are kept, then sorted
            // ignoring case like getProtocolNames.
            if (linkTagFactoryApi.isUserCreatable(name))
                list.add(name);
        }
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return o1.toString().compareToIgnoreCase(o2.toString());
            }
        });
        return list;
    }

    @Override
    public void createProtocol(String name) {
        // An existing protocol of this name is left untouched, so repeated calls create it once.
        Protocol p = protocolFacade.findByName(name);
        if (p == null) {
            protocolFacade.create().with(name);
        }
    }

    @Override
    public void deleteProtocol(String name) {
        Protocol p = protocolFacade.findByName(name);
        if (p == null) return;
        
        // Both directions of the carries and carriedBy relationship are unlinked from neighbouring
        // protocols before the protocol is handed to vinny.whack.
        for (Protocol pro : p.getCarriedBy()) {
            pro.getCarries().remove(p);
        }
        for (Protocol pro : p.getCarries()) {
            pro.getCarriedBy().remove(p);
        }
        vinny.whack(p);
    }

    @Override
    public List<DetachedProtocol> getProtocols() {
        return new ArrayList<DetachedProtocol>(protocolFacade.findAll());
    }

    @Override
    public Set<String> getCarriedByForProtocol(String protocol) {
        Protocol p = protocolFacade.findByName(protocol);
        Set<String> retVal = new HashSet<>();
        if (p == null) return retVal;

        // A null carriedBy set gives an empty result, as does an unknown protocol.
        Set<Protocol> cb = p.getCarriedBy();
        if (cb == null) return retVal;
        for (Protocol carriedBy : cb) {
            retVal.add(carriedBy.getName());
        }
        return retVal;
    }

    @Override
    public Set<String> getCarriesForProtocol(String protocol) {
        Protocol p = protocolFacade.findByName(protocol);
        Set<String> carries = new HashSet<>();
        if (p == null) return carries;

        Set<Protocol> cs = p.getCarries();
        for (Protocol pro : cs) {
            carries.add(pro.getName());
        }
        return carries;
    }
    
    @Override
    public void addCarriedByProtocol(String protocolName, String carriedByName) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        Protocol carriedBy = protocolFacade.findByName(carriedByName);
        // Both protocols must exist; writing both sides means carriedBy then lists protocol among
        // what it carries.
        if (protocol != null && carriedBy != null) {
            protocol.addToCarriedBy(carriedBy);
            // Establish the reverse relationship as well
            carriedBy.addToCarries(protocol);
        }
    }

    @Override
    public void removeCarriedByProtocol(String protocolName, String carriedByName) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        Protocol carriedBy = protocolFacade.findByName(carriedByName);
        if (protocol != null && carriedBy != null) {
            // Remove the relationship.
            protocol.removeFromCarriedBy(carriedBy);
            // Now remove the reverse relationship as well
            carriedBy.removeFromCarries(protocol);
        }
    }

    @Override
    public void setProtocolCabled(String protocolName, boolean isCabled) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        if (protocol != null) {
            protocol.setCanBeCabled(isCabled);
        }
    }

    @Override
    public Boolean getProtocolCabled(String protocolName) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        if (protocol != null) {
            // A missing protocol gives null, letting callers tell an unknown name from false.
            return Boolean.valueOf(protocol.isCanBeCabled());
        }
        return null;
    }

    @Override
    public void setProtocolMultiPoint(String protocolName, boolean multiPoint) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        if(protocol != null) {
            protocol.setMultiPoint(multiPoint);
        }
    }

    @Override
    public Boolean getProtocolMultiPoint(String protocolName) {
        // Answered by the facade from the name, unlike the other protocol getters, which fetch the
        // entity here.
        return protocolFacade.isProtocolMultiPoint(protocolName);
    }

    @Override
    public void setProtocolDefaultBandwidth(String protocolName, long defaultBandwidth) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        if(protocol != null) {
            protocol.setDefaultBandwidth(defaultBandwidth);
        }
    }

    @Override
    public Long getProtocolDefaultBandwidth(String protocolName) {
        Protocol protocol = protocolFacade.findByName(protocolName);
        if (protocol != null) {
            return protocol.getDefaultBandwidth();
        }
        return null;
    }

    @Override
    public Key addDroppedCloudMember(Key parentCloudKey, Key layoutKey, double dropX, double dropY, Key key) {
        // The parent must be a Cloud id; a dropped graphic becomes its cloud member through
        // getCloudKeyForGraphicElement, and anything that is neither graphic nor CloudMember gives
        // null before any change.
        Cloud parentCloud = cloudFacade.find(parentCloudKey.getId());
        
        CloudMember childCloudMember;
        Keyed keyedChildCloudMember = pluginRegistry.findEntity(key);
        if( keyedChildCloudMember instanceof GraphicElement ) {
            keyedChildCloudMember = pluginRegistry.findEntity(getCloudKeyForGraphicElement(keyedChildCloudMember.getKey()));
            childCloudMember = (CloudMember)keyedChildCloudMember;
        }
        else if (keyedChildCloudMember instanceof CloudMember ) {
            childCloudMember = (CloudMember)keyedChildCloudMember;
        }
        else {
            log.warn("addDroppedCloudMember: Keyed entity found is not an instance of CloudMember");
            return null;
        }
        
        childCloudMember.addToClouds(parentCloud);
        parentCloud.addToCloudMembers(childCloudMember);
        
        boolean pin;
        // Same coordinate rule as createNode: both values must exceed -999999 for the graphics to
        // be pinned at the drop point; otherwise they are added unpinned at 0,0.
        if ( dropX > -999999 && dropY > -999999 ) {
            log.debug("addDroppedCloudMember: Valid coordinates(pix): "+dropX+", "+dropY);
            log.debug("addDroppedCloudMember: Valid coordinates(in) : "+dropX+", "+dropY);
            pin = true;
        }
        else {
            log.debug("addDroppedCloudMember: Invalid coordinates: "+dropX+", "+dropY);
            dropX  = 0;
            dropY = 0;
            pin = false;
        }
        
        Layout layout = layoutFacade.find(layoutKey.getId());
        if ( layout != null ) {
            log.debug("createChildCloudMember Graphics: adding graphics for CloudMember "+childCloudMember.getId());
        	layoutUpdater.addGraphicsForCloudMember(layout, childCloudMember, pin, dropX, dropY);
        }
        else {
            log.warn("createChildCloudMember: Unable to find layout "+layoutKey.toString());
        }
        return childCloudMember.getKey();
    }


    /**
     * the "parent interface of" -- if the passed interface has no parent
     * then the return value is null. If the interface has a parent,
     * then this method returns a NamedKey with the key and name of the parent
     * interface
     */
    @Override
    public NamedKey getParentInterface(Key intf) {
        Keyed ent = pluginRegistry.findEntity(intf);
        if (ent != null && (ent instanceof NetworkInterface)) {
            NetworkInterface p = ((NetworkInterface)ent).getParentInterface();
            if (p == null) return null;
            return new NamedKey(p.getKey(), p.getName());
        }
        return null;
    }


    @Override
    public NamedKey getNodeForInterface(Key intf) {
        Keyed ent = pluginRegistry.findEntity(intf);
        if (ent != null && (ent instanceof NetworkInterface)) {
            Node n = ((NetworkInterface)ent).getNode();
            if (n == null) return null;
            return new NamedKey(n.getKey(), n.getName());
        }
        return null;
    }


    /**
     * the "parent interface or node of" -- if the passed interface has a
     * parent then return it, otherwise return the node for the interface.
     * Note that the client doesn't know whether the returned item is a
     * NetworkInterface or a Node. If the client needs to know the type,
     * it can look up the entity with findEntity(key)
     */
    @Override
    public NamedKey getParentForInterface(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent != null && (ent instanceof NetworkInterface)) {
            NetworkInterface p = ((NetworkInterface)ent).getParentInterface();
            if (p != null) {
                return new NamedKey(p.getKey(), p.getName());
            }
            Node n = ((NetworkInterface)ent).getNode();
            if (n != null) {
                return new NamedKey(n.getKey(), n.getName());
            }
            return null;
        }
        return null;
    }


    @Override
    public List<NamedKey> getChildInterfaces (Key nodeIntf) {
        return getChildInterfaces(nodeIntf, null);
    }
    
    
    /**
     * Get the children interfaces for key. The key may either be a Node or
     * a NetworkInterface. If it is a Node then the returned interface keys
     * are the NetworkInterfaces that don't specify a parent interface. If a
     * NetworkInterface is passed, then this method returns the child interfaces
     * of the given interface. The interfaces list is sorted by interface
     * number, then by name. 
     */
    @Override
    public List<NamedKey> getChildInterfaces (Key nodeIntf, EntityFilter filter) {
        // A Node gives its top-level interfaces and an interface its sub interfaces; the sort runs
        // before the filter, so filtered results keep the sorted order.
        Keyed ent = pluginRegistry.findEntity(nodeIntf);
        if (ent == null)
            return new ArrayList<>();
        List<NetworkInterface> ifs = null;
        if (ent instanceof Node) {
            ifs = new ArrayList<>();
            for (NetworkInterface nif : ((Node)ent).getInterfaces()) {
                if (nif.getParentInterface() == null)
                    ifs.add(nif);
            }
        } else if (ent instanceof NetworkInterface) {
            ifs = new ArrayList<>(((NetworkInterface)ent).getSubInterfaces());
        }
        
        if (ifs == null)
            return new ArrayList<>();

        // sort the interfaces -- make sure the list is consistent
        Collections.sort(ifs, new Comparator<NetworkInterface>() {
            // Interface number decides first, then name ignoring case; e.g. (2,"b"), (1,"z"),
            // (2,"A") sort to (1,"z"), (2,"A"), (2,"b").
            @Override
            public int compare(NetworkInterface o1, NetworkInterface o2) {
                if (o1.getIfNumber() < o2.getIfNumber())
                    return -1;
                if (o1.getIfNumber() > o2.getIfNumber())
                    return 1;
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        List<NamedKey> keys = new ArrayList<>(ifs.size());
        for (NetworkInterface n : ifs) {
            if (filter != null && !filter.accept(n))
                continue;
            keys.add(new NamedKey(n.getKey(), n.getName()));
        }

        return keys;
    }

    /**
     * Get the child interfaces that are unused for key. The key should be a
     * Node or a NetworkInterface. If it is a Node then the returned interface
     * keys are the NetworkInterfaces that don't specify a parent interface
     * AND don't have any links. If a
     * NetworkInterface is passed, then this method returns the child interfaces
     * that don't have any links. The interfaces list is sorted by interface
     * number, then by name.
     */
    @Override
    public List<NamedKey> getUnusedChildInterfaces(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null)
            return new ArrayList<>();
        List<NetworkInterface> ifs = null;
        if (ent instanceof Node) {
            ifs = new ArrayList<>();
            for (NetworkInterface nif : ((Node)ent).getInterfaces()) {
                // Same selection and order as getChildInterfaces, keeping only interfaces whose
                // own link set is empty.
                if (nif.getParentInterface() == null && nif.getLinks().isEmpty())
                    ifs.add(nif);
            }
        } else if (ent instanceof NetworkInterface) {
            ifs = new ArrayList<>();
            for (NetworkInterface nif : ((NetworkInterface)ent).getSubInterfaces()) {
                if (nif.getLinks().isEmpty())
                    ifs.add(nif);
            }
        }

        if (ifs == null)
            return new ArrayList<>();

        // sort the interfaces -- make sure the list is consistent
        Collections.sort(ifs, new Comparator<NetworkInterface>() {
            @Override
            public int compare(NetworkInterface o1, NetworkInterface o2) {
                if (o1.getIfNumber() < o2.getIfNumber())
                    return -1;
                if (o1.getIfNumber() > o2.getIfNumber())
                    return 1;
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });

        List<NamedKey> keys = new ArrayList<>(ifs.size());
        for (NetworkInterface n : ifs) {
            keys.add(new NamedKey(n.getKey(), n.getName()));
        }

        return keys;
    }


    /**
     * Get all the interfaces contained in a node
     */
    @Override
    public List<NetworkInterface> getInterfacesForNode(Key nodeKey) {
        Keyed ent = pluginRegistry.findEntity(nodeKey);
        if (!(ent instanceof Node))
            return new ArrayList<>();
        // Returns a new list, so callers can change it without touching the node's collection.
        List<NetworkInterface> list = new ArrayList<>(((Node)ent).getInterfaces());

        // ensure an eager read
        for (NetworkInterface nif : list) {
            log.debug("connectivities for " + nif.getKey());
            nif.getLink();
        }

        return list;
    }
    

    /**
     * Get the link connected to the interface represented by the
     * intfKey
     */
    @Override
    public Link getLinkForInterface(Key intfKey) {
        Keyed ent = pluginRegistry.findEntity(intfKey);
        if (!(ent instanceof NetworkInterface))
            return null;
        Link l = ((NetworkInterface)ent).getLink();
        if (l != null)
            l.getName(); // ensure an eager read
        return l;
    }


    /**
     * Get the current entity from the plugin registry by its key.
     */
    @Override
    public Keyed refreshEntity(Keyed entity) {
        return pluginRegistry.findEntity(entity.getKey());
    }


    @Override
    public Keyed findEntity(Key key) {
        return pluginRegistry.findEntity(key);
    }
    

    /**
     * Get AbstractBoundRules for the cloud represented by key
     */
    @Override
    public List<AbstractBoundRule> getBoundRulesForCloud(Key key) {
        // Accepts a cloud or layout key through getCloud; the list is a copy, and a key that is
        // neither gives null.
        Cloud c = getCloud(key);
        if (c == null) return null;
        List<AbstractBoundRule> list = new ArrayList<>(c.getAbstractBoundRules());

        // ensure that objects are loaded eagerly
        for (AbstractBoundRule abr : list) {
            abr.getName();
        }

        return list;
    }


    /**
     * Add a new AbstractBoundRule to a Cloud
     */
    @Override
    public AbstractBoundRule addBoundRuleToCloud(Rule rule, Key cloudKey) {
        // The rule builds the bound rule from the cloud key itself, and the result is cast to
        // AbstractBoundRule.
        return (AbstractBoundRule)rule.createBoundRule(cloudKey);
    }


    /**
     * Remove an AbstractBoundRule from a Cloud
     */
    @Override
    public void removeBoundRuleFromCloud(Key abrKey, Key cloudKey) {
        Cloud c = getCloud(cloudKey);
        if (c == null) {
            log.warn("removeBoundRuleFromCloud: cloud not found for key " + cloudKey);
            return;
        }
        // The bound rule must belong to this same cloud instance; one of another cloud is left
        // alone with a debug log. On removal, every layout of the cloud is flagged as changed
        // before the rule is detached and handed to vinny.whack.
        AbstractBoundRule abr = (AbstractBoundRule)pluginRegistry.findEntity(abrKey);
        if (abr == null) {
            log.warn("removeBoundRuleFromCloud: AbstractBoundRule not found for key " + abrKey);
            return;
        }
        if (abr.getCloud() != c) {
            log.debug("removeBoundRuleFromCloud: AbstractBoundRule " + abr + " is not attached to cloud " + c);
            return;
        }
        c.getAbstractBoundRules().remove(abr);
        for (Layout l : c.getLayouts()) {
            l.setCloudHasChanged(true);
        }
        abr.setCloud(null);
        vinny.whack(abr);
    }



    /**
     * Set an attribute key on a Keyed object: first find the destination
     * object, then find the val object, if it isn't null
     */
    @Override
    public void setElementProperty(Keyed tgt, Object val, Method setter)
            throws  IllegalAccessException, IllegalArgumentException,
                    InvocationTargetException {
        // Both the target and a Keyed value are replaced by the registry's current copies by key,
        // so the setter runs on those; non-Keyed values go in as given.
        tgt = pluginRegistry.findEntity(tgt.getKey());
        if (val != null && (val instanceof Keyed)) {
            val = pluginRegistry.findEntity(((Keyed)val).getKey());
        }
        setter.invoke(tgt, val);
    }


    /**
     * Replace wildcard strings in the filter with SQL like-style wildcards
     */
    @Override
    public String convertWildcards(String pattern, boolean addFinalWildcard) {
        // Escapes literal % and _ first, adds a final % when asked unless the pattern already ends
        // in *, then maps * to % and ? to _. E.g. "a*b_c?" with addFinalWildcard becomes
        // "a*b\_c?", then "a*b\_c?%", then "a%b\_c_%".
        String newPattern = pattern;
        newPattern = newPattern.replace("%", "\\%");
        newPattern = newPattern.replace("_", "\\_");
        // The test runs before * is converted, so a trailing * becomes the only final % and no
        // second one is added.
        if (addFinalWildcard && !newPattern.endsWith("*"))  newPattern += "%";
        newPattern = newPattern.replace('*', '%');
        newPattern = newPattern.replace('?', '_');
        return newPattern;
    }


    @Override
    public List<NamedKey> findCloudsByName(String name, int maxItems,
            boolean convertWC, boolean ignoreCase) {
        // With convertWC the name becomes a like-pattern with a trailing wildcard, e.g. "core"
        // becomes "core%"; results are sorted by name.
        if (convertWC)
            name = convertWildcards(name, true);
        List<Cloud> clouds = cloudFacade.findByName(name, maxItems, ignoreCase);
        if (clouds == null || clouds.isEmpty())
            return new ArrayList<>();

        Collections.sort(clouds, new NamedComparator());
        List<NamedKey> keys = new ArrayList<>(clouds.size());
        for (Cloud c : clouds)
            keys.add(new NamedKey(c.getKey(), c.getName()));

        return keys;
    }


    @Override
    public List<NamedKey> findNodesByName(String name, int maxItems,
            boolean convertWC, boolean ignoreCase) {
        if (convertWC)
            name = convertWildcards(name, true);
        // Nodes come back in the facade's order; unlike clouds and sites they are not sorted here.
        List<Node> nodes = nodeFacade.findByName(name, maxItems, ignoreCase);
        if (nodes == null || nodes.isEmpty())
            return new ArrayList<>();

        List<NamedKey> keys = new ArrayList<>(nodes.size());
        for (Node n : nodes)
            keys.add(new NamedKey(n.getKey(), n.getName()));

        return keys;
    }


    @Override
    public List<NamedKey> findSitesByName(String name, int maxItems,
                                          boolean convertWC, boolean ignoreCase) {
        if (convertWC)
            name = convertWildcards(name, true);
        List<Site> sites = siteFacade.findByName(name, maxItems, ignoreCase);
        if (sites == null || sites.isEmpty())
            return new ArrayList<>();

        Collections.sort(sites, new NamedComparator());
        List<NamedKey> keys = new ArrayList<>(sites.size());
        for (Site n : sites)
            keys.add(new NamedKey(n.getKey(), n.getName()));

        return keys;
    }


    /**
     * count the number of nodes in a site
     */
    @Override
    public int countNodesInSite(Key siteKey) {
        Keyed ent = findEntity(siteKey);
        if (ent == null || !(ent instanceof Site))
            return 0;
        return ((Site)ent).getNodes().size();
    }


    /**
     * Get all of the links that are attached to an interface, displaying
     * the details of the other end(s).
     * @param key NetworkInterface key
     * @return a list of IntfLinkSummary for the links connected to the
     * interface key. The list is null if the supplied interface can't be found.
     * The list may be empty if the interface has no links.
     */
    @Override
    public List<IntfLinkSummary> getLinkSummariesForInterface (Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null || !(ent instanceof NetworkInterface))
            return null;
        NetworkInterface nif = (NetworkInterface)ent;
        List<IntfLinkSummary> list = new ArrayList<>();
        // find all links
        for (Tie tie : nif.getTies()) {
            Link link = tie.getLink();
            if (link == null) continue;
            // For each tie's link, other-end entries are collected once per node: this interface's
            // node is pre-marked, so a link back to the same node adds nothing, and a link through
            // interfaces on this node, B and C adds one summary for B and one for C.
            Set<Node> nodesDone = new HashSet<>();
            nodesDone.add(nif.getNode()); // make sure we don't pick up a link on ourselves
            for (NetworkInterface networkInterface : link.getInterfaces()) {
                if (nodesDone.contains(networkInterface.getNode()))
                    continue;
                list.add(new IntfLinkSummary(link, networkInterface));
                nodesDone.add(networkInterface.getNode());
            }
        }

        return list;
    }


    @Override
    public boolean isInterfaceAvailableForTunnelTie(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null || !(ent instanceof NetworkInterface))
            return false;
        NetworkInterface nif = (NetworkInterface)ent;

        // Available when the interface has no ties, or some tie is a tunnel without a link, or
        // some non-tunnel tie is on no bus or is the only tie on its bus; e.g. one non-tunnel tie
        // alone on its bus makes the interface available.
        boolean available = false;

        // first check if there is any tie
        Set<Tie> ties =  nif.getTies();

        if (ties.isEmpty()) {
            // the lucky case
            available = true;
        }
        for (Tie tie: ties) {
            // if tie is tunnel and does not have link
            if (tie.isTunnel() && tie.getLink()==null) {
                available = true;
                break;
            }
            // or the tie is not a tunnel and its bus has no other ties
            Bus bus = tie.getBus();
            if (!tie.isTunnel() && (bus==null || bus.getTies().size() == 1)) {
                available = true;
                break;
            }
        }

        return available;
    }

    @Override
    public boolean isInterfaceAvailableForNonTunnelTie(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null || !(ent instanceof NetworkInterface))
            return false;
        NetworkInterface nif = (NetworkInterface)ent;

        // The mirror image of the tunnel check: a non-tunnel tie without a link, or a tunnel tie
        // on no bus or alone on its bus, makes the interface available.
        boolean available = false;

        // first check if there is any tie
        Set<Tie> ties =  nif.getTies();

        if (ties.isEmpty()) {
            // the lucky case
            available = true;
        }
        for (Tie tie: ties) {
            // if tie is not tunnel and does not have link
            if (!tie.isTunnel() && tie.getLink()==null) {
                available = true;
                break;
            }

            // or the tie is tunnel and on bus which does not have any ties more
            Bus bus = tie.getBus();
            if (tie.isTunnel() && (bus==null || bus.getTies().size() == 1)) {
                available = true;
                break;
            }
        }

        return available;
    }

    /**
     * Get the tagged interfaces for all ties of an interface.
     * @param key NetworkInterface key
     * @return a list of TaggedInterfaceKey, one for each tie of the
     * interface. The list is null if the supplied interface can't be found.
     * The list may be empty if the interface has no ties.
     */
    @Override
    public List<TaggedInterfaceKey> getTaggedInterfacesForInterface (Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null || !(ent instanceof NetworkInterface))
            return null;
        NetworkInterface nif = (NetworkInterface)ent;
        List<TaggedInterfaceKey> list = new ArrayList<>();

        // One entry per tie, in the tie set's order, converted through toTaggedInterfaceKey.
        for (Tie tie: nif.getTies()) {
            list.add(toTaggedInterfaceKey(tie));
        }
        return list;
    }


    /////////////////methods for busses

    @Override
    public List<String> getBussesForNode (Key key) {
        List<String> keys = new ArrayList<>();
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent != null && (ent instanceof Node)) {

            // Only bus names are returned; a non-Node key gives an empty list.
            for (Bus g : ((Node)ent).getBusses()) {
                keys.add(g.getName());
            }

            return keys;
        }
        return keys;
    }


    @Override
    public List<TaggedInterfaceKey> getTaggedInterfacesForBus (Key nodeKey,
            String busName) {
        // find all ties on bus and put corresponding tieif keys
        log.debug("getTaggedInterfacesForBus(" + nodeKey + ")");

        List<TaggedInterfaceKey> tifkeys = new ArrayList<>();

        Keyed ent = pluginRegistry.findEntity(nodeKey);
        log.debug("   entity=" + ent);

        if (ent != null && (ent instanceof Node)) {
            // The bus is found by node and name; an unknown bus or a non-Node key gives an empty
            // list rather than null.
            Bus bus = busFacade.findByNodeAndName((Node)ent, busName);

            if (bus == null) return tifkeys;

            for (Tie t : bus.getTies()) {
                log.debug("   found Tie " + t.getTag() + " " + t.getNetworkInterface().getKey() );
              tifkeys.add(toTaggedInterfaceKey(t));
            }

            log.debug("   found " + tifkeys.size() + " ties");
            return tifkeys;
        }
        log.debug("   entity is not a Node");
        return tifkeys;
    }



    @Override
    public void createCapability(String name) {
        // findOrCreate means repeated calls create the capability once.
        capabilityFacade.findOrCreate(name);
    }


    @Override
    public void deleteCapability(String name) {
        // let's first find it
        List<Capability> list;
        // Only the first match is handed to vinny.whack, and no match means nothing happens.
        list = capabilityFacade.findByName(name, 1, false);
        if (list==null || list.isEmpty()){
            return;
        }

        vinny.whack(list.get(0));
    }


    @Override
    public List<String> getAllCapabilities() {
        List<String> list = new ArrayList<>();
        for (Capability c : capabilityFacade.findAll()) {
            list.add(c.getName());
        }
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return (o1.compareToIgnoreCase(o2));
            }
        });
        return list;
    }


    @Override
    public boolean isCapabilityInUse(String name) {
        // A capability counts as in use when any cloud element holds it; an unknown name is not in
        // use.
        List<Capability> list=capabilityFacade.findByName(name, 1, false);
        if (list==null || list.isEmpty()) return false;
        return !list.get(0).getCloudElements().isEmpty();
    }


    /**
     * Check whether the named protocol carries other protocols. Returns
     * true if the protocol can't be found.
     */
    @Override
    public boolean isProtocolCarriedBy(String name) {
        // Beyond the not-found case, a protocol that carries at least one other protocol also
        // gives true.
        Protocol p = protocolFacade.findByName(name);
        if (p != null) {
            Set<Protocol> list = p.getCarries();
            if (list == null || list.isEmpty())
                return false;
        }
        return true;
    }


    /**
     * Invoke specific getGraphicDescription methods
     */
    @Override
    public GraphicDescription getGraphicDescription(Key key) {
        // Only icons and texts have descriptions, each built by its own facade; every other entity
        // gives null.
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent instanceof Icon)
            return iconFacade.getGraphicDescription((Icon)ent);
        if (ent instanceof Text)
            return textFacade.getGraphicDescription((Text)ent);
        return null;
    }

    /**
     * Unpin the graphic elements in the passed set of keys so that a new
     * auto layout can place them. Each of the unpinned elements also
     * sets the cloudHasChanged flag on the containing Layout.
     */
    @Override
    public void redoGraphicLayout(Collection<Key> keys) {
        for (Key k : keys) {
            Keyed ent = pluginRegistry.findEntity(k);
            if (ent instanceof GraphicElement) {
                log.debug("unpinning " + ent);
                ((GraphicElement)ent).setPinned(false);
                Layout layout = ((GraphicElement)ent).getLayout();
                if (layout != null) layout.setCloudHasChanged(true);
            }
        }
    }
    

    @Override
    public List<Report> getAllUserReports() {
        List<Report> list = reportFacade.findAll();
        for (Report r : list) {
            r.getName(); // force instantiation of all fields
        }
        return list;
    }

    @Override
    public Key createUserReport(String reportName, File zipFile,
            String reportFile, String criteria) {
        Report report = reportFacade.create();
        // The resource name is the zip's file name without a .zip or .ZIP ending, plus the new
        // report's id; e.g. "net.zip" on report 42 becomes "reports/user/net.42.zip". The report
        // is created first so its id is known, and handed to vinny.whack if the file cannot be
        // written.
        String resName = zipFile.getName();
        if (resName.endsWith(".zip") || resName.endsWith(".ZIP"))
            resName = resName.substring(0, resName.length() - 4);
        String resPath = "reports/user/" + resName + "." + report.getId() + ".zip";
        report.setName(reportName);
        report.setResourceName(resPath);
        report.setReportFileName(reportFile);
        report.setCriteria(criteria);
        if (!dataResourceBean.writeFromFile(resPath, zipFile)) {
            log.warn("createUserReport failed, unable to save resource");
            vinny.whack(report);
            return null;
        }
        return report.getKey();
    }


    @Override
    public List<NamedKey> getElementsInCloud(Key cloudKey,
            EntityFilter filter) {
        // Returns the rule-based members of the cloud, not just direct ones, optionally filtered;
        // a non-Cloud key gives null.
        Keyed e = pluginRegistry.findEntity(cloudKey);
        if (e == null || !(e instanceof Cloud))
            return null;
        Cloud c = (Cloud)e;

        // get the rule-based members from the cloud facade
        Set<CloudMember> set = cloudFacade.getRuleBasedCloudMembers(c, null);
        List<NamedKey> list = new ArrayList<>(set.size());
        for (CloudMember ce : set) {
            if (filter !=  null && !filter.accept(ce))
                continue;
            list.add(new NamedKey(ce.getKey(), ce.getName()));
        }
        return list;
    }


    @Override
    public List<NamedKey> getCloudsForElement(Key key, EntityFilter filter) {
        // Direct clouds only, optionally filtered; getRuleBasedCloudsForElement below asks the
        // cloud facade for rule-based clouds instead.
        Keyed e = pluginRegistry.findEntity(key);
        if (e == null || !(e instanceof CloudMember))
            return null;
        CloudMember ce = (CloudMember)e;

        // get clouds
        Set<Cloud> set = ce.getClouds();
        List<NamedKey> list = new ArrayList<>(set.size());
        for (Cloud c : set) {
            if (filter != null && !filter.accept(c))
                continue;
            list.add(new NamedKey(c.getKey(), c.getName()));
        }
        return list;
    }

    @Override
    public List<NamedKey> getRuleBasedCloudsForElement(Key key, EntityFilter filter) {
        Keyed e = pluginRegistry.findEntity(key);
        if (e == null || !(e instanceof CloudMember))
            return null;
        CloudMember ce = (CloudMember)e;

        // get clouds
        Set<Cloud> set = cloudFacade.getRuleBasedCloudsContainingMember(ce);
        List<NamedKey> list = new ArrayList<>(set.size());
        for (Cloud c : set) {
            if (filter != null && !filter.accept(c))
                continue;
            list.add(new NamedKey(c.getKey(), c.getName()));
        }
        return list;
    }
    

    @Override
    public List<NamedKey> filterEntities(Collection<Key> keys, EntityFilter filter) {
        // filter.accept is called without a null check, so a filter is required. A NamedKey input
        // is kept as given; a plain Key gets its name from a graphic's cloud element, the element,
        // Named, or a reflective getName, in that order, falling back to "".
        List<NamedKey> list = new ArrayList<>(keys.size());
        
        for (Key k : keys) {
            Keyed ent = pluginRegistry.findEntity(k);
            if (ent != null && filter.accept(ent)) {
                if (k instanceof NamedKey) {
                    list.add((NamedKey) k);
                } else {
                    String name = "";
                    if (ent instanceof GraphicElement) {
                        if (((GraphicElement) ent).getCloudElement() != null)
                            name = ((GraphicElement) ent).getCloudElement().getName();
                    } else if (ent instanceof CloudElement) {
                        name = ((CloudElement) ent).getName();
                    } else if (ent instanceof Named) {
                        name = ((Named) ent).getName();
                    } else {
                        try {
                            name = ent.getClass().getMethod("getName").invoke(ent).toString();
                        } catch (Exception ex) {
                            // ent doesn't have a getName method
                        }
                    }
                    list.add(new NamedKey(ent.getKey(), name));
                }
            }
        }
        
        return list;
    }

    @Override
    public Symbol getSymbolForKey(Key key) {
        // find the entity corresponding to the key
        Keyed ent = pluginRegistry.findEntity(key);
        // Resolution order: a cloud member's own symbol, then the first template with a symbol, or
        // the class name when there are no templates; placements and items use their icon symbol
        // name; anything else its class name. For names, a found IconSymbol wins, else the name
        // plus "Icon", else whatever the plain name gave.
        if (ent == null) {
            return null;
        }
        if (ent instanceof GraphicElement) {
            GraphicElement ge = (GraphicElement) ent;
            ent = ge.getCloudElement();
        }
        
        if (ent instanceof CloudElement) {
            // this is a cloud operated item. Generate the symbol name from the 
            // item's type info
            if (ent instanceof CloudMember) {
                Symbol s = symbolManager.getSymbolForCloudMember((CloudMember)ent, new ArrayList<>());
                if (s != null) {
                    // this is a specific style of element
                    return s;
                    }
            }
            CloudElement ce = (CloudElement) ent;
            if (ce.getTemplates() == null || ce.getTemplates().isEmpty()) {
                // A cloud element whose templates all lack symbols falls through to the class-name
                // lookup at the end.
                return symbolManager.getSymbolFrom(ce.getClass().getSimpleName());
            } else {
                
                for (Template t : ce.getTemplates()) {
                    Symbol s = symbolManager.getSymbolFrom(t);
                    if (s != null) {
                        return s;
                    }
                }
            }

        }
        if (ent instanceof VfdItemPlacement) {
            ent = ((VfdItemPlacement) ent).getItem();
        }
        if (ent instanceof VfdItem) {
            String symbName = ((VfdItem) ent).getIconSymbolName();
            Symbol s = symbolManager.getSymbolFrom(symbName);
            if (s != null && s instanceof IconSymbol) {
                return s;
            }
            Symbol s2 = symbolManager.getSymbolFrom(symbName + "Icon");
            return s2 != null ? s2 : s;
        }

        // look up symbol by default name based on class
        String symbName = ent.getClass().getSimpleName();
        Symbol s = symbolManager.getSymbolFrom(symbName);
        
        // prefer icon if it exists
        if (s != null && s instanceof IconSymbol) {
            return s;
        }
        
        Symbol s2 = symbolManager.getSymbolFrom(symbName + "Icon");
        if (s2 == null) {
            log.debug("*** unable to find symbol for '" + symbName + "'");
        }
        return s2 != null ? s2 : s;
    }

    @Override
    public EntityFacade getFacadeFor(Class aClass) {
        return pluginRegistry.getFacadeFor(aClass);
    }

    @Override
    public Keyed getLibraryImageFolder(Key imageKey) {
        Keyed ent = findEntity(imageKey);
        if (ent instanceof LibraryImage) {
            LibraryImage image = (LibraryImage) ent;
            return image.getFolder();
        }
        return null;
    }

    @Override
    public List<NamedKey> getCablesForLink(Key linkKey) {
        Keyed entity = findEntity(linkKey);
        List<NamedKey> keys = new ArrayList<NamedKey>();
        if (entity instanceof Link) {
            // The link's cable ties are copied and sorted by sequence, so cables come back in that
            // order; a LinkPath uses its link's ties.
            List<LinkCableTie> lcTies = new ArrayList<>(((Link) entity).getLinkCableTies());
            lcTies = linkCableTieFacade.sortBySequence(lcTies);

            for (LinkCableTie lct : lcTies) {
                keys.add(new NamedKey(lct.getCable().getKey(), lct.getCable().getName()));
            }
        } else if (entity instanceof LinkPath) {
            List<LinkCableTie> lcTies = new ArrayList<>(((LinkPath) entity).getLink().getLinkCableTies());
            lcTies = linkCableTieFacade.sortBySequence(lcTies);

            for (LinkCableTie lct : lcTies) {
                keys.add(new NamedKey(lct.getCable().getKey(), lct.getCable().getName()));
            }
        }
        return keys;
    }

    
    @Override
    public List<NamedKey> getLinksForCable(Key cableKey) {
        Keyed entity = findEntity(cableKey);
        List<NamedKey> keys = new ArrayList<NamedKey>();
        if (entity instanceof Cable) {
            List<LinkCableTie> lcTies = new ArrayList<>(((Cable)entity).getLinkCableTies());
            lcTies = linkCableTieFacade.sortBySequence(lcTies);

            for (LinkCableTie lct : lcTies) {
                keys.add(new NamedKey(lct.getLink().getKey(), lct.getLink().getName()));
            }
        }        
        return keys;
    }
    
    @Override
    public NamedKey getNodeAForLink(Key link) {
        Keyed entity = findEntity(link);
        if (entity instanceof Link) {
            // Links and LinkPaths are handled alike: the first node is the A end and the last node
            // the Z end.
            Node nodeA = ((Link) entity).getFirstNode();
            if (nodeA != null) {
                return new NamedKey(nodeA.getKey(), nodeA.getName());
            }
        } else if (entity instanceof LinkPath) {
            Node nodeA = ((LinkPath) entity).getLink().getFirstNode();
            if (nodeA != null) {
                return new NamedKey(nodeA.getKey(), nodeA.getName());
            }
        }
        return null;
    }
    
    @Override
    public NamedKey getNodeZForLink(Key link) {
        Keyed entity = findEntity(link);
        if (entity instanceof Link) {
            Node nodeZ = ((Link) entity).getLastNode();
            if (nodeZ != null) {
                return new NamedKey(nodeZ.getKey(), nodeZ.getName());
            }
        } else if (entity instanceof LinkPath) {
            Node nodeZ = ((LinkPath) entity).getLink().getLastNode();
            if (nodeZ != null) {
                return new NamedKey(nodeZ.getKey(), nodeZ.getName());
            }
        }
        return null;
    }
    
    @Override
    public NamedKey getNetworkInterfaceAForLink(Key link) {
        Keyed entity = findEntity(link);
        if (entity instanceof Link) {
            NetworkInterface ni = ((Link) entity).getFirstInterface();
            if (ni != null) {
                return new NamedKey(ni.getKey(), ni.getName());
            }
        } else if (entity instanceof LinkPath) {
            NetworkInterface ni = ((LinkPath) entity).getLink().getFirstInterface();
            if (ni != null) {
                return new NamedKey(ni.getKey(), ni.getName());
            }
        }
        return null;
    }
    
    @Override
    public NamedKey getNetworkInterfaceZForLink(Key link) {
        Keyed entity = findEntity(link);
        if (entity instanceof Link) {
            NetworkInterface ni = ((Link) entity).getLastInterface();
            if (ni != null) {
                return new NamedKey(ni.getKey(), ni.getName());
            }
        } else if (entity instanceof LinkPath) {
            NetworkInterface ni = ((LinkPath) entity).getLink().getLastInterface();
            if (ni != null) {
                return new NamedKey(ni.getKey(), ni.getName());
            }
        }
        return null;
    }
    

    @Override
    public NamedKey getDeviceForNode(Key node) {
        Keyed entity = findEntity(node);
        if (entity instanceof Node) {
            // The tie set is copied only to take its first element, so with several ties which
            // device is returned depends on the set's order.
            List<NodeDeviceTie> ties = new ArrayList<>(((Node) entity).getNodeDeviceTies());
            if (ties != null && !ties.isEmpty()) {
                return new NamedKey(ties.get(0).getDevice().getKey(), ties.get(0).getDevice().getName());
            }
        }
        return null;
    }

    @Override
    public NamedKey getNodeForDevice(Key devKey) {
        Keyed entity = findEntity(devKey);
        if (entity instanceof Device) {
            List<NodeDeviceTie> ties = new ArrayList<>(((Device) entity).getNodeDeviceTies());
            if (ties != null && !ties.isEmpty()) {
                return new NamedKey(ties.get(0).getNode().getKey(), ties.get(0).getNode().getName());
            }
        }        
        return null;
    }
    
    @Override
    public NamedKey getDeviceForIF(Key networkInterface) {
        Keyed entity = findEntity(networkInterface);
        if (entity instanceof NetworkInterface) {
            List<IfDeviceTie> ties = new ArrayList<>(((NetworkInterface) entity).getIfDeviceTies());
            if (ties != null && !ties.isEmpty()) {
                return new NamedKey(ties.get(0).getDevice().getKey(), ties.get(0).getDevice().getName());
            }
        }
        return null;
    }

    @Override
    public NamedKey getPortForNetworkInterface(Key niKey, Key devKey) {
        Keyed niEntity = findEntity(niKey);
        Keyed devEntity = findEntity(devKey);
        if (niEntity instanceof NetworkInterface && devEntity instanceof Device) {
            NetworkInterface ni = (NetworkInterface)niEntity;
            Device device = (Device)devEntity;
            Set<IfDeviceTie> ties = ni.getIfDeviceTies();
            for (IfDeviceTie tie : ties) {
                if (tie.getDevice().getKey().equals(device.getKey())) {
                    // Finds the tie whose device has the given key and labels its port as label, "
                    // : " and number, e.g. label "Port" with number 3 gives "Port : 3".
                    return new NamedKey(tie.getPortDescription().getKey(),
                            tie.getPortDescription().getLabel() + " : " 
                            + Integer.toString(tie.getPortDescription().getNumber()));
                }
            }
        }        
        return null;
    }
    
    @Override
    public String getAToZBandwidthForLink(Key link) {
        Keyed entity = findEntity(link);
        if (entity instanceof Link) {
            long aToz = ((Link)entity).getAToZBandwidth();
            // Bandwidth.asString formats the raw link value; non-link keys give "".
            return Bandwidth.asString(aToz);
        } else if (entity instanceof LinkPath) {
            long aToz = ((LinkPath)entity).getLink().getAToZBandwidth();
            return Bandwidth.asString(aToz);
        }
        return "";
    }

    @Override
    public String getZToABandwidthForLink(Key link) {
        Keyed entity = findEntity(link);
        if (entity instanceof Link) {
            long zToa = ((Link)entity).getZToABandwidth();
            return Bandwidth.asString(zToa);
        } else if (entity instanceof LinkPath) {
            long zToa = ((LinkPath)entity).getLink().getZToABandwidth();
            return Bandwidth.asString(zToa);
        }
        return "";
    }
    
    @Override
    public String getProtocolForLink(Key link) {
        Keyed entity = findEntity(link);
        if (entity instanceof Link) {
            String protocol = ((Link)entity).getProtocol();
            return protocol;
        } else if (entity instanceof LinkPath) {
            String protocol = ((LinkPath)entity).getLink().getProtocol();
            return protocol;
        }
        return "";
    }
    
    @Override
    public String getOversubscriptionForLink(Key link) {
        Keyed entity = findEntity(link);
        if (entity instanceof Link) {
            double oversubscription = ((Link)entity).getOversubscription();
            // Shown as a percentage of the stored ratio through Double.toString, e.g. 1.0 gives
            // "100.0%" and 0.5 gives "50.0%".
            return Double.toString(oversubscription * 100) + "%";
        } else if (entity instanceof LinkPath) {
            double oversubscription = ((LinkPath)entity).getLink().getOversubscription();
            return Double.toString(oversubscription * 100) + "%";
        }
        return "";
    }
    
    @Override
    public String getUtilizationForLink(Key link) {
        Keyed entity = findEntity(link);
        if (entity instanceof Link) {
            long utilization = ((Link)entity).getBandwidthUtilization();
            return Bandwidth.asString(utilization);
        } else if (entity instanceof LinkPath) {
            long utilization = ((LinkPath)entity).getLink().getBandwidthUtilization();
            return Bandwidth.asString(utilization);
        }
        return "";
    }    

    @Override
    public boolean areCableEndsReversed(Key linkKey, Key nodeAKey, Key nodeZKey) {
        Keyed entity = findEntity(linkKey);
        if (entity instanceof Link) {
            Link link = (Link)entity;
            // Anything other than an exact match of first node to nodeAKey and last node to
            // nodeZKey counts as reversed, including ends that match neither way; non-links always
            // give false.
            if (link.getFirstNode().getKey().equals(nodeAKey)
                    && link.getLastNode().getKey().equals(nodeZKey)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public Key createNodeDeviceTie(Key nodeKey, Key deviceKey) {
        Keyed node = findEntity(nodeKey);
        Keyed device = findEntity(deviceKey);
        
        // Only presence is checked; the casts require the keys to name a Node and a Device.
        if (node != null && device != null) {
            NodeDeviceTie ndt = nodeDeviceTieFacade.create().with((Node)node, (Device)device);
            return ndt.getKey();
        }
        
        return null;
    }
    
    @Override
    public Key createIfDeviceTie(Key networkInterfaceKey, Key deviceKey, Key portDescriptionKey) {
        Keyed networkInterface = findEntity(networkInterfaceKey);
        Keyed device = findEntity(deviceKey);
        Keyed portDescription = findEntity(portDescriptionKey);
        
        // Same pattern: all three must exist, and the casts require an interface, a device and a
        // port description.
        if (networkInterface != null && device != null && portDescription != null) {
            IfDeviceTie idt = ifDeviceTieFacade.create().with((NetworkInterface)networkInterface, (Device)device, (PortDescription)portDescription);
            return idt.getKey();
        }
        
        return null;
    }
    
    @AroundInvoke
    public Object log(InvocationContext invocationContext) throws Exception {
        if (log.isTraceEnabled()) {
            log.trace(invocationContext.getMethod().getName() + " called.");
        }
        return invocationContext.proceed();
    }

    @Override
    public List<NamedKey> findItemsByName(Class<? extends Keyed> clazz, String name, int maxItems, boolean ignoreCase) {
        // The class's facade must implement SearchableFacade; each result is named through Named
        // or, failing that, getElementName.
        SearchableFacade facade = (SearchableFacade) pluginRegistry.getFacadeFor(clazz);
        List<? extends Object> results = facade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(results.size());
        for (Object item : results) {
            Keyed ent = (Keyed) item;
            String ename = ((item instanceof Named) ? ((Named) item).getName() : getElementName(ent.getKey()));

            keys.add(new NamedKey(ent.getKey(), ename));
        }

        return keys;
    }
    
    @Override
    public String getToolTip(String stringKey,
                             String symbol,
                             Key viewKey) {
        DisplayPropertyManagerLocal.DisplayFormat textFormat = DisplayPropertyManagerLocal.DisplayFormat.HTML;
        String tooltipContent = null;
        String tooltip = null;
        // A trailing comma on the key is dropped before parsing. The symbol picks the source:
        // layoutVisitor2 and layoutVisitorUnselectable wrap the graphic's own tooltip in a div,
        // layoutVisitor uses the link or member symbol, a value starting with "arcs" builds a link
        // table, and anything else is taken as a symbol name.
        if (stringKey.endsWith(",")) {
            stringKey = stringKey.substring(0, stringKey.length() - 1);
        }
        log.debug("getToolTip(" + stringKey + ", " + symbol + ")");
        if (symbol.equals("layoutVisitor2")) {
            Keyed element = findEntity(Key.fromString(stringKey));
            // The element is cast to GraphicElement, so this branch needs a graphic's key.
            tooltipContent = displayPropertyManager.getMacroDisplayText(element, ((GraphicElement) element).getTooltipContent(), textFormat);
            if (tooltipContent != null && !tooltipContent.isEmpty()) {
                tooltip = "<div id='dynamic_tooltip' class='vmxTooltip' style='white-space:normal;'>" + tooltipContent + "</div>";
            }
        } else if (symbol.equals("layoutVisitor")) {
            Keyed element = findEntity(Key.fromString(stringKey));
            String tooltipMacro;

            if (element instanceof Link) {
                // A link without its own symbol falls back to the "defaultLink" entry of all
                // symbols, and still none gives "".
                LinkSymbol ttsymbol = symbolManager.getLinkSymbolForLink((Link) element,new ArrayList<>(0));
                if (ttsymbol == null) {
                    ttsymbol = (LinkSymbol) symbolManager.getAllSymbols().get("defaultLink");
                }
                if (ttsymbol == null) {
                    return "";
                }
                tooltipMacro = ttsymbol.getTooltip();
            } else if (element instanceof CloudMember) {
                Symbol ttsymbol = symbolManager.getSymbolForCloudMember((CloudMember) element, new ArrayList<>(0));
                if (ttsymbol == null) {
                    return "";
                }
                tooltipMacro = ttsymbol.getTooltip();
            } else if (element instanceof GraphicElement) {
                // A graphic's own tooltip content comes first; only when it is empty is its cloud
                // member's symbol tooltip used.
                tooltipMacro = ((GraphicElement) element).getTooltipContent();
                if (tooltipMacro == null || tooltipMacro.isEmpty()) {
                    CloudElement cloudElement = ((GraphicElement) element).getCloudElement();
                    if (cloudElement instanceof CloudMember) {
                        Symbol ttsymbol = symbolManager.getSymbolForCloudMember((CloudMember) cloudElement, new ArrayList<>(0));
                        if (ttsymbol != null) {
                            tooltipMacro = ttsymbol.getTooltip();
                        }
                    }
                }
            } else {
                return "";
            }
            log.debug("\n=========\ntooltipMacro=(" + tooltipMacro + ")");
            tooltipContent = displayPropertyManager.getMacroDisplayText(element, (tooltipMacro), textFormat);
            if (tooltipContent != null && !tooltipContent.isEmpty()) {
                tooltip = tooltipContent;
            }
        } else if (symbol.equals("layoutVisitorUnselectable")) {
            Keyed element = findEntity(Key.fromString(stringKey));
            tooltipContent = displayPropertyManager.getMacroDisplayText(element, ((GraphicElement) element).getTooltipContent(), textFormat);
            if (tooltipContent != null && !tooltipContent.isEmpty()) {
                tooltip = "<div class='vmxTooltip' style='white-space:normal;'>" + tooltipContent + "</div>";
            }
        } else if (symbol.startsWith("arcs")) {
            // symbol holds "arcs" followed by a comma separated list of arc keys
            StringBuilder sb = new StringBuilder();

            // draw headers
            sb.append("<table style=\"border:0px;border-collapse: collapse;margin:0px;border-spacing:0px\">");
            sb.append("<tr>");
            sb.append("<td>");
            sb.append("<table id='vmx_tttbl'>");
            sb.append("<thead><tr><th>Link</th></tr></thead>");
            sb.append("<tbody>");

            // The symbol is split on commas and a token equal to "arcs" is skipped; every other
            // token is an arc key whose cloud element is taken as a Link, each adding a tree of
            // rows through addTTLinkRow.
            String[] rawArcs = symbol.split(",");
            tooltip = "";

            for (String arcString : rawArcs) {
                if (arcString.equals("arcs")) {
                    continue;
                }
                Key arcKey = Key.fromString(arcString);
                Arc arc = (Arc) findEntity(arcKey);
                Link link = (Link) arc.getCloudElement();
                addTTLinkRow(link, 0, sb, viewKey, link.getFirstInterface(), link.getLastInterface());
            }
            sb.append("</tbody>");
            sb.append("</table>");
            sb.append("</td>");
            sb.append("</tr>");
            sb.append("</table>");
            tooltip += sb.toString();
        } else {
            Keyed element = findEntity(Key.fromString(stringKey));
            Symbol apiSymbol = symbolManager.getSymbolFrom(symbol);

            if (apiSymbol == null) {
                apiSymbol = (Symbol) symbolManager.getAllSymbols().get(symbol);
            }
            if (apiSymbol != null) {
                tooltipContent = apiSymbol.getTooltip();
            } else {
                log.debug("no symbol found for " + symbol);
            }
            // For placements the macros expand against the placed item, otherwise against the
            // element itself.
            if (element instanceof VfdItemPlacement) {
                tooltip = displayPropertyManager.getMacroDisplayText(((VfdItemPlacement) element).getItem(), tooltipContent, textFormat);
            } else {
                tooltip = displayPropertyManager.getMacroDisplayText(element, tooltipContent, textFormat);
            }
        }

        log.debug("returning tooltipcontent: " + tooltipContent);
        // A branch that produced no tooltip gives "" rather than null.
        if (tooltip != null) {
            return tooltip;
        } else {
            return "";
        }
    }

    // Appends a tooltip table row for the link, then recursively rows for the links it carries
    private void addTTLinkRow(Link link, int indent, StringBuilder sb, Key viewKey,
            NetworkInterface aInterface, NetworkInterface zInterface) {
        // Selection keys come from getLinkSelectionKeysInView and are written as a JavaScript
        // array literal with a trailing comma, e.g. ['arcs-3-9','arcs-3-12',]; with no view key
        // the handlers receive null.
        String selkeys = null;
        List<String> selKeysList = null;
        if (viewKey != null) {
            log.debug("addTTLinkRow: link = " + link.toString());
            selKeysList = getLinkSelectionKeysInView(link.getKey(), viewKey);
        }
        if (selKeysList != null) {
            StringBuilder keys = new StringBuilder("[");
            for (String s : selKeysList)
                keys.append("'").append(s).append("',");
            keys.append("]");
            selkeys = keys.toString();
        }
        // Indent padding: level 0 gets 0 and level n gets n*10-6, so levels 1 and 2 get 4px and
        // 14px; nested rows also get an arrow image.
        int ofs = (indent == 0) ? 0 : indent * 10 - 6;
        sb.append("<tr style='cursor:pointer;' ");
        sb.append(" id='").append(link.getKey()).append("' ");
        sb.append(" class='vis-has-tooltip' ");
        sb.append(" symbol='layoutVisitor' ");
        if (selkeys != null) {
            sb.append(" onmouseover=\"visGraph.hilightElements(").append(selkeys).append(",'#0099FF');\" ");
            sb.append(" onmouseout=\"visGraph.unhilightElements(").append(selkeys).append(");\" ");
        }
        sb.append(" onclick=\"cleanupTooltips();visGraph.unhilightElements(").append(selkeys)
                .append(");notifyGraph('select','").append(link.getKey()).append("');\">");
        sb.append("<td style=\"white-space:nowrap; padding-left:").append(ofs).append("px;\">");
        if (indent != 0)
            sb.append("<img src=\"/nrm/images/smrightarrow.png\" style=\"margin-right:2px;border:0;vertical-align:text-top;\"/>");
        // The name is HTML-escaped with & first, so ampersands added by the later replacements are
        // not escaped again; String.valueOf turns a null name into "null".
        sb.append(String.valueOf(link.getName()).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"));
        sb.append(" link ");
        sb.append("</td>");
        sb.append("</tr>");

        Set<Link> linksSet = new HashSet<Link>();
        // A two-tie link lists the links its carried sublinks belong to; otherwise only sublinks
        // on the ties at the two given interfaces are used. Children are sorted by name and each
        // is recursed into one level deeper with the same interfaces.
        if (link.getTies().size() == 2) {
            for (Sublink sl : link.getCarriedSublinks())
                linksSet.add(sl.getCarriedLink());
        } else {
            Set<Sublink> sublinks = new HashSet<Sublink>();
            Tie t = tieFacade.findByNetworkInterfaceAndLink(aInterface, link);
            if (t != null)
                sublinks.addAll(t.getAllSublinks());
            t = tieFacade.findByNetworkInterfaceAndLink(zInterface, link);
            if (t != null)
                sublinks.addAll(t.getAllSublinks());
            for (Sublink sl : sublinks)
                linksSet.add(sl.getCarriedLink());
        }
        if (linksSet.isEmpty())
            return;

        List<Link> linksList = new ArrayList<Link>();
        linksList.addAll(linksSet);
        Collections.sort(linksList, new NamedComparator(false));
        for (Link l : linksList)
            addTTLinkRow(l, indent + 1, sb, viewKey, aInterface, zInterface);
    }

    @Override
    public Key findContainingCloud(Key key, Key parentCloudKey) {
        Keyed ent = pluginRegistry.findEntity(key);
        Cloud parentCloud = null;
        if (parentCloudKey != null) {
            Keyed parentEnt = pluginRegistry.findEntity(parentCloudKey);
            if (parentEnt instanceof Cloud)
                parentCloud = (Cloud)parentEnt;
        }
        if (ent instanceof GraphicElement)
            ent = ((GraphicElement)ent).getCloudElement();
        // A Circuit opened without a parent cloud gets one whose id comes from
        // circuitLogic.populateDiagramCloudForCircuit.
        if (ent instanceof Circuit && parentCloud == null) {
            long parentCloudId = circuitLogic.populateDiagramCloudForCircuit(ent.getKey().getId());
            parentCloud = cloudFacade.find(parentCloudId);
        }
        if (ent instanceof Link) {
            // A link is located through its first node, and an empty node list gives null.
            List<Node> nodes = ((Link)ent).getNodes();
            if (nodes.isEmpty())
                return null;
            ent = nodes.get(0);
        }
        if (ent instanceof CloudMember) {
            // A member the parent cloud holds by rule stays in the parent; otherwise the first
            // cloud of the member's set is used. An interface returns its node's key, not a cloud.
            if (parentCloud != null && cloudFacade.getRuleBasedCloudMembers(parentCloud, null).contains((CloudMember)ent))
                return parentCloud.getKey();
            Set<Cloud> clouds = ((CloudMember)ent).getClouds();
            return clouds.iterator().next().getKey();
        }
        if (ent instanceof NetworkInterface)
            return ((NetworkInterface)ent).getNode().getKey();
        return null;
    }

    ///////////////////////////////
    //
    // primary cloud
    //
    ///////////////////////////////

    @Override
    public NamedKey getPrimaryCloud(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null)
            return null;
        if (ent instanceof GraphicElement)
            ent = ((GraphicElement)ent).getCloudElement();
        if (!(ent instanceof CloudMember)) // also covers Cloud
            return null;
        Cloud parentCloud = ((CloudMember)ent).getPrimaryCloud();
        if (parentCloud != null) {
            return new NamedKey(parentCloud.getKey(), parentCloud.getName());
        } else {
            return null;
        }
    }

    @Override
    public void setPrimaryCloud(Key key, Key cloudKey) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null)
            return;
        if (ent instanceof GraphicElement)
            ent = ((GraphicElement)ent).getCloudElement();
        if (!(ent instanceof CloudMember)) // also covers Cloud, and null
            return;
        CloudMember cm = (CloudMember)ent;
        // A null or empty cloud key clears the primary; otherwise the key is cast to a Cloud
        // without a check.
        if (cloudKey == null || cloudKey.isEmpty())
            cm.withPrimary(null);
        else {
            Cloud parentCloud = (Cloud)pluginRegistry.findEntity(cloudKey);
            cm.withPrimary(parentCloud);
        }
    }

    @Override
    public NamedKey pickPrimaryCloud(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null)
            return null;
        if (ent instanceof GraphicElement)
            ent = ((GraphicElement)ent).getCloudElement();

        if (!(ent instanceof CloudMember)) // also covers Cloud
            return null;
        
        // The facade chooses the primary, and the choice is reported back; no choice gives null.
        Cloud parentCloud = cloudMemberFacade.pickPrimaryCloud((CloudMember)ent);
        if (parentCloud == null)
            return null;
        
        return new NamedKey(parentCloud.getKey(), parentCloud.getName());
    }
    
    ////////////////////////////////////////
    //
    // 1. create subcloud
    // 2. adds selected items to it
    // 3. adds the subcloud to the current cloud
    // 
    // graphics for the subcloud are placed at the
    // average position of the selected graphics
    //
    ////////////////////////////////////////

    @Override
    public NamedKey createSubcloudFromElements(List<Key> elements, Key currentCloudKey) {
        // The current key must name a Cloud. The new cloud is created under it and then added as a
        // member of it, before any element moves.
        Cloud oldCloud = (Cloud)pluginRegistry.findEntity(currentCloudKey);
        Key newCloudKey = createCloud(currentCloudKey, null);
        Cloud newCloud = (Cloud)pluginRegistry.findEntity(newCloudKey);
        addElementToCloud(newCloudKey, currentCloudKey);
        double x = 0;
        double y = 0;
        int count = 0;
        Layout layout = null;
        
        for (Key key : elements) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent instanceof GraphicElement) {
                GraphicElement ge = (GraphicElement)ent;
                // Text and off-page icons are neither moved nor counted in the average; the layout
                // used is that of the last counted graphic.
                if (ge instanceof Text || ge instanceof Icon && ((Icon)ge).isOffPageSymbol())
                    continue;
                layout = ge.getLayout();
                
                x += ge.getAbsoluteX();
                y += ge.getAbsoluteY();
                count++;
                ent = ge.getCloudElement();
            }
            if (ent instanceof Cloud || ent instanceof Node) {
                CloudMember member = (CloudMember)ent;
                // A member whose primary was unset or the old cloud gets the new cloud as primary;
                // a member with another primary keeps it.
                if (member.getPrimaryCloud() == null || member.getPrimaryCloud() == oldCloud) {
                    member.withPrimary(newCloud);
                }
                if (oldCloud.getCloudMembers().contains(member)) {
                    member.removeFromClouds(oldCloud);
                    oldCloud.removeFromCloudMembers(member);
                }
                member.addToClouds(newCloud);
                newCloud.addToCloudMembers(member);
            }
        }
        
        // Graphics go at the mean of the counted positions, pinned; e.g. graphics at (100,50) and
        // (200,150) give (150,100). With none counted, no graphics are added for the new cloud.
        if (count > 0) {
            x /= count;
            y /= count;
            
            layoutUpdater.addGraphicsForCloudMember(layout, newCloud, true, x, y);
        }
        
        return new NamedKey(newCloudKey, newCloud.getName());
    }

    @Override
    public void explodeSubCloud(Key sourceCloudKey, Key targetCloudKey) {
        // Moves every member of the source into the target, hands primaries from source to target,
        // attaches the target to every cloud that held the source, and then hands the source to
        // vinny.whack. The target is skipped when it is itself a member, so it never becomes its
        // own member.
        Cloud sourceCloud = (Cloud)pluginRegistry.findEntity(sourceCloudKey);
        Cloud targetCloud = (Cloud)pluginRegistry.findEntity(targetCloudKey);
        for (CloudMember member : sourceCloud.getCloudMembers()) {
            if (member == targetCloud)
                continue;
            
            if (member.getPrimaryCloud() == null || member.getPrimaryCloud() == sourceCloud) {
                member.withPrimary(targetCloud);
            }

            member.addToClouds(targetCloud);
            targetCloud.addToCloudMembers(member);
        }
        
        for (Cloud owner : sourceCloud.getClouds()) {
            if (owner == targetCloud)
                continue;
            
            owner.addToCloudMembers(targetCloud);
            targetCloud.addToClouds(owner);
        }
        
        vinny.whack(sourceCloud);
    }

    @Override
    public void expandSubCloud(Key sourceCloudKey, Key targetCloudKey) {
        // Unlike explodeSubCloud, the source cloud remains: its members are added to the target as
        // well, primaries are untouched, and only the membership between source and target is
        // removed on both sides.
        Cloud sourceCloud = (Cloud)pluginRegistry.findEntity(sourceCloudKey);
        Cloud targetCloud = (Cloud)pluginRegistry.findEntity(targetCloudKey);
        for (CloudMember member : sourceCloud.getCloudMembers()) {
            if (member == targetCloud)
                continue;

            member.addToClouds(targetCloud);
            targetCloud.addToCloudMembers(member);
        }
        sourceCloud.removeFromClouds(targetCloud);
        
        targetCloud.removeFromCloudMembers(sourceCloud);
    }
    
    /////////////////////////////
    //
    // linked clouds
    //
    /////////////////////////////
    
    @Override
    public List<NamedKey> getLinkedClouds(Key cloudKey) {
        Keyed ent = pluginRegistry.findEntity(cloudKey);
        if (ent == null)
            return null;
        if (ent instanceof GraphicElement)
            ent = ((GraphicElement)ent).getCloudElement();
        if (!(ent instanceof Cloud))
            return null;
        
        Cloud cloud = (Cloud)ent;
        Set<Cloud> clouds = cloudFacade.getLinkedClouds(cloud);
        if (clouds == null)
            return new ArrayList<NamedKey>(0);
        
        List<NamedKey> keys = new ArrayList<NamedKey>(clouds.size());
        for (Cloud c : clouds)
            keys.add(new NamedKey(c.getKey(), c.getName()));
        
        // Sorted by name ignoring case with the id as tie-break, so clouds of equal name keep one
        // order from call to call.
        Collections.sort(keys, new Comparator<NamedKey>() {
            @Override
            public int compare(NamedKey k1, NamedKey k2) {
                int c = k1.getName().compareToIgnoreCase(k2.getName());
                if (c != 0)
                    return c;
                if (k1.getId() < k2.getId())
                    return -1;
                if (k1.getId() > k2.getId())
                    return 1;
                return 0;
            }
        });
        return keys;
    }

    ///////////////////////////////////////////////
    //
    // move into sub cloud 
    //
    ///////////////////////////////////////////////
    
    @Override
    public void moveIntoSubCloud(List<Key> elements, Key sourceCloudKey, Key targetCloudKey) {
        // Same moves as createSubcloudFromElements without creating anything: Text and off-page
        // icons are skipped, only clouds and nodes move, and primaries follow only when they were
        // the source or unset.
        Cloud sourceCloud = (Cloud)pluginRegistry.findEntity(sourceCloudKey);
        Cloud targetCloud = (Cloud)pluginRegistry.findEntity(targetCloudKey);
        for (Key key : elements) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent instanceof GraphicElement) {
                GraphicElement ge = (GraphicElement)ent;
                if (ge instanceof Text || ge instanceof Icon && ((Icon)ge).isOffPageSymbol())
                    continue;
                ent = ge.getCloudElement();
            }
            if (ent instanceof Cloud || ent instanceof Node) {
                CloudMember member = (CloudMember)ent;
                if (member.getPrimaryCloud() == null || member.getPrimaryCloud() == sourceCloud) {
                    member.withPrimary(targetCloud);
                }
                if (sourceCloud.getCloudMembers().contains(member)) {
                    member.removeFromClouds(sourceCloud);
                    sourceCloud.removeFromCloudMembers(member);
                }
                member.addToClouds(targetCloud);
                targetCloud.addToCloudMembers(member);
            }
        }
    }

    @Override
    public void explodeSubClouds(List<Key> subCloudKeys, Key targetCloudKey) {
        for (Key key : subCloudKeys) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent instanceof GraphicElement) {
                GraphicElement ge = (GraphicElement)ent;
                if (ge instanceof Text || ge instanceof Icon && ((Icon)ge).isOffPageSymbol())
                    continue;
                ent = ge.getCloudElement();
            }
            // A cloud whose key equals the target key is skipped, so a cloud is never exploded
            // into itself.
            if (ent instanceof Cloud && !ent.getKey().equals(targetCloudKey)) {
                explodeSubCloud(ent.getKey(), targetCloudKey);
            }
        }
    }

    @Override
    public void expandSubClouds(List<Key> subCloudKeys, Key targetCloudKey) {
        for (Key key : subCloudKeys) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent instanceof GraphicElement) {
                GraphicElement ge = (GraphicElement)ent;
                if (ge instanceof Text || ge instanceof Icon && ((Icon)ge).isOffPageSymbol())
                    continue;
                ent = ge.getCloudElement();
            }
            if (ent instanceof Cloud && !ent.getKey().equals(targetCloudKey)) {
                expandSubCloud(ent.getKey(), targetCloudKey);
            }
        }
    }

    @Override
    public void cloneElements(Collection<Key> sourceKeys,
            Key targetCloudKey, VndClonerLocal.CloneMode cloudCloneMode) {
        // Graphics become their cloud members, other entities are dropped, and the rest goes to
        // vndCloner in key order with the given mode.
        Cloud targetCloud = (Cloud)pluginRegistry.findEntity(targetCloudKey);
        List<CloudMember> sources = new ArrayList<CloudMember>(sourceKeys.size());
        for (Key key : sourceKeys) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent instanceof GraphicElement)
                ent = ((GraphicElement)ent).getCloudElement();
            if (ent instanceof CloudMember)
                sources.add((CloudMember)ent);
        }
        vndCloner.cloneElements(sources, targetCloud, cloudCloneMode);
    }

    /////////////////////////////////
    //
    // NODE TYPES
    //
    /////////////////////////////////

    private static String standardNodeTypes[] = { 
        "Router", 
        "Switch", 
        "Hub", 
        "ExternalCloud", 
        "Laptop", 
        "PC",
        "Server",
        "Firewall",
        "AccessPt"
    };

    @Override
    public List<String> getAllNodeTypes(boolean addStandard) {
        // The TreeSet merges stored node types with the standard list when asked, dropping entries
        // the AlphaNumericComparator judges equal and returning them in its order.
        Set<String> set = new TreeSet<String>(new AlphaNumericComparator());
        set.addAll(nodeFacade.findAllNodeTypes());
        if (addStandard)
            for (String t : standardNodeTypes)
                set.add(t);
        return new ArrayList<String>(set);
    }

    @Override
    public String getDefaultTag(Key interfaceKey) {
        // Returns the same fixed tag for every interface key.
        return "Ethernet";
    }
    
    /////////////////////////////////
    //
    // Cloud path views
    //
    /////////////////////////////////

    @Override
    public Set<Pair<NamedKey, NamedKey>> findCloudMemberPairsOnLinkPaths(Key linkKey, Set<Key> itemKeys) {
        Keyed ent = pluginRegistry.findEntity(linkKey);
        if (ent instanceof GraphicElement)
            ent = ((GraphicElement)ent).getCloudElement();
        if (!(ent instanceof Link))
            return null;
        
        Set<Node> nodes = null;
        Set<Cloud> clouds = null;
        // A null itemKeys leaves nodes and clouds null, and then each link end stands for itself;
        // with a set, graphics are resolved and only nodes and clouds are kept.
        if (itemKeys != null) {
            nodes = new HashSet<Node>();
            clouds = new HashSet<Cloud>();
            for (Key itemKey : itemKeys) {
                ent = pluginRegistry.findEntity(itemKey);
                if (ent instanceof GraphicElement)
                    ent = ((GraphicElement)ent).getCloudElement();
                if (ent instanceof Node) {
                    nodes.add((Node)ent);
                } else if (ent instanceof Cloud) {
                    clouds.add((Cloud)ent);
                }
            }
        }
        
        Link link = (Link)ent;
        Set<Pair<CloudMember, CloudMember>> pathPairs = findCloudMemberPairsOnAllLinkPaths(link, nodes, clouds);
        Set<Pair<NamedKey, NamedKey>> keyPairs = getNamedKeyPairs(pathPairs);
        return keyPairs;
    }

    private Set<Pair<NamedKey, NamedKey>> getNamedKeyPairs(Set<Pair<CloudMember, CloudMember>> pathPairs) {
        // Null members become null keys, so a pair may hold a null side.
        Set<Pair<NamedKey, NamedKey>> keyPairs = new HashSet<Pair<NamedKey, NamedKey>>(pathPairs.size());
        for (Pair<CloudMember, CloudMember> cmPair : pathPairs) {
            Pair<NamedKey, NamedKey> keyPair = new Pair<NamedKey, NamedKey>(getNamedKey(cmPair.getA()),
                    getNamedKey(cmPair.getB()));
            keyPairs.add(keyPair);
        }
        return keyPairs;
    }

    private NamedKey getNamedKey(CloudMember member) {
        if (member == null)
            return null;
        return new NamedKey(member.getKey(), member.getName());
    }

    @Override
    public Set<Pair<CloudMember, CloudMember>> findCloudMemberPairsOnLinkPaths(Link link, Set<CloudMember> members) {
        // Unlike the key-based overload, a null members set gives empty, non-null sets, so link
        // ends are resolved through primary and rule-based clouds instead of standing for
        // themselves.
        Set<Node> nodes = new HashSet<Node>();
        Set<Cloud> clouds = new HashSet<Cloud>();
        if (members != null) {
            for (CloudMember cm : members) {
                if (cm instanceof Node) {
                    nodes.add((Node)cm);
                } else if (cm instanceof Cloud) {
                    clouds.add((Cloud)cm);
                }
            }
        }
        
        return findCloudMemberPairsOnAllLinkPaths(link, nodes, clouds);
    }

    @Override
    public Set<Link> findBottomLinks(Key linkKey) {
        // Resolves a graphic to its link and returns the link's own bottom links; non-links give
        // null.
        Keyed ent = pluginRegistry.findEntity(linkKey);
        if (ent instanceof GraphicElement)
            ent = ((GraphicElement)ent).getCloudElement();
        if (!(ent instanceof Link))
            return null;
        Link link = (Link)ent;
        return link.getBottomLinks();
    }


    /**
     * Formats a set as [a,b,c] for debug lines, printing "null" for a null set.
     */
    private <T> String stringize(Set<T> set) {
        if (set == null)
            return "null";
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        
        boolean first = true;
        for (T member : set) {
            sb.append((first ? "" : ",") + member);
            if (first)
                first = false;
        }

        sb.append("]");
        return sb.toString();
    }
    
	/**
	 * given a link, find all the CloudMember pairs that are at the endpoints
	 * of the bottom-most paths in the link.
	 * @param link The link to find cloud member pairs on.
	 * @param nodes The nodes in the layout
	 * @param clouds The clouds in the layout
	 * @return a set of pairs found
	 */
	private Set<Pair<CloudMember,CloudMember>> 
		findCloudMemberPairsOnAllLinkPaths(Link link, final Set<Node> nodes,
			final Set<Cloud> clouds)
	{
		// Guarded so the stringize calls run only when debug logging is on.
		if (log.isDebugEnabled())
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+	"called for link " + link
				+	" with nodes " + stringize(nodes)
				+	" and with clouds " + stringize(clouds));
		
		// this will hold the final result
		Set<Pair<CloudMember,CloudMember>> allPathMemberPairs = 
				new HashSet<Pair<CloudMember,CloudMember>>();
		
		// these hold links that aren't fully in the cloud, they are used
		// to find additional pairs with the LinkCloudPairAggregator
		Set<Pair<Node,Node>> linksOutsideCloud =
				new HashSet<Pair<Node,Node>>();
		Set<Pair<CloudMember,Node>> linksPartiallyInCloud =
				new HashSet<Pair<CloudMember,Node>>();
		
		// get all the pairs of Nodes at the bottom-most paths of the Link
		Set<Pair<Node,Node>> allPathNodePairs = link.getBottomNodePairs();
		if (log.isDebugEnabled())
		{
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+ "getBottomNodePairs for link " + link
				+ " returned " + stringize(allPathNodePairs));
		}
		
		// resolve each Node pair to its CloudMember pair
		HashMap<Node,CloudMember> foundCloudMemberCache = 
				new HashMap<Node,CloudMember>();
		for (Pair<Node,Node> nodePair : allPathNodePairs)
		{
			// use shorter handles
			Node nodeA = nodePair.getA();
			Node nodeB = nodePair.getB();
			
			// The cache maps each node to its member, but a stored null counts as a miss, so a
			// node with no member is resolved again each time it appears.
			if (foundCloudMemberCache.get(nodeA) == null)
				foundCloudMemberCache.put(nodeA, 
						getCloudMemberForNode(nodeA, clouds, nodes));
			if (foundCloudMemberCache.get(nodeB) == null)
				foundCloudMemberCache.put(nodeB, 
						getCloudMemberForNode(nodeB, clouds, nodes));
			
			CloudMember cloudMemberA = 
				foundCloudMemberCache.get(nodeA);
			CloudMember cloudMemberB = 
				foundCloudMemberCache.get(nodeB);
			
			if (log.isDebugEnabled())
			{
				log.debug("findCloudMemberPairsOnAllLinkPaths - "
					+ "cloudMember for " + nodeA
					+ " was returned as " + cloudMemberA);
				log.debug("findCloudMemberPairsOnAllLinkPaths - "
					+ "cloudMember for " + nodeB
					+ " was returned as " + cloudMemberB);
			}
			
			// Four outcomes per pair: neither end resolved goes to linksOutsideCloud, one end
			// resolved goes to linksPartiallyInCloud as (member, unresolved node), two different
			// members make a result pair, and both ends in the same member are dropped.
			if (cloudMemberA == null && cloudMemberB == null)
			{
				// failed to find cloudMember for either node
				linksOutsideCloud.add(nodePair);
			}
			else if (cloudMemberA == null)
			{
				Pair<CloudMember,Node> partialLink = 
					new Pair<CloudMember,Node>(cloudMemberB,nodeA);
				linksPartiallyInCloud.add(partialLink);
			}
			else if (cloudMemberB == null)
			{
				Pair<CloudMember,Node> partialLink = 
					new Pair<CloudMember,Node>(cloudMemberA,nodeB);
				linksPartiallyInCloud.add(partialLink);
			}
			else if (!cloudMemberA.equals(cloudMemberB))
			{
				// we have a real cross-cloudMember path!
				allPathMemberPairs.add(new AggregatedLinkPair<CloudMember,CloudMember>(
					cloudMemberA,cloudMemberB));
			}
			
		}
		
		if (log.isDebugEnabled())
		{
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+ "linksOutsideCloud = " + stringize(linksOutsideCloud));
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+ "linksPartiallyInCloud = " + stringize(linksPartiallyInCloud));
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+ "linksFullyInCloud = " + stringize(allPathMemberPairs));
		}
		
		// for nodepairs outside of clouds, find their connections to 
		// partially-outside-cloud nodepairs.
		Set<AggregatedLinkPair<CloudMember,CloudMember>> 
			aggregatedPairsFromLinksOutsideCloud =
			new LinkCloudPairAggregator<>(
				linksPartiallyInCloud,linksOutsideCloud).aggregate();
			
		// LinkCloudPairAggregator joins members through the outside chains, and its pairs are
		// merged into the same result set as the direct ones.
		allPathMemberPairs.addAll(aggregatedPairsFromLinksOutsideCloud);
		
		if (log.isDebugEnabled())
		{
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+ "aggregatedPairsFromLinksOutsideCloud = " 
				+ stringize(aggregatedPairsFromLinksOutsideCloud));
			log.debug("findCloudMemberPairsOnAllLinkPaths - "
				+ "final_return_set = " 
				+ stringize(allPathMemberPairs));
		}
	
		return allPathMemberPairs;
	}

	/**
	 * this helper method returns a single CloudMember for a given node in a
	 * given set of clouds and nodes.
	 * @param node The node to find CloudMember for
	 * @param clouds Clouds found in the layout to be used  
	 * @param nodes Nodes found in the layout to be used
	 * @return the CloudMember for given node or null if not found
	 */
	private CloudMember getCloudMemberForNode(Node node, Set<Cloud> clouds, 
		Set<Node> nodes)
	{
		// With either set null the node stands for itself. Otherwise: the node if it is in the
		// layout, else its picked primary cloud if that is in the layout, else the first
		// rule-based cloud containing it that is in the layout, else null.
		CloudMember cm = null;
		if (nodes != null && clouds != null)
		{
			if (nodes.contains(node))
			{
				cm = node;
			}
			else
			{
				Cloud pc = cloudMemberFacade.pickPrimaryCloud(node);
				if ((pc != null) && clouds.contains(pc))
				{
					cm = pc;
				}
				else
				{	
					if (cm == null)
					{
						// then check rulebased clouds
						for (Cloud c : 
								cloudFacade.getRuleBasedCloudsContainingMember(
									node))
						{
							if (clouds.contains(c))
							{
								cm = c;
								break;
							}
						}
					}
				}	
			}	
		}
		else
			cm = node;
		
		return cm;
	}

	/**
	 * given a link and a view, return a set of pairs of keys.
	 * This method works only for Layout views.
	 * 
	 * @param linkKey
	 * @param viewKey
	 * @return a set of pairs of NamedKeys
	 */
	@Override
	public Set<Pair<NamedKey,NamedKey>> findCloudMemberPairsOnLinkPaths
		(Key linkKey, Key viewKey)
	{
		Keyed ent = pluginRegistry.findEntity(linkKey);
		if (ent instanceof GraphicElement)
			ent = ((GraphicElement)ent).getCloudElement();
		if (!(ent instanceof Link))
			return null;
		Link link = (Link)ent;
		
		ent = pluginRegistry.findEntity(viewKey);
		// A cloud view stands for its first layout in iteration order; that layout's graphics
		// supply the clouds and nodes used to resolve link ends.
		if (ent instanceof Cloud)
			ent = ((Cloud)ent).getLayouts().iterator().next();
		if (!(ent instanceof Layout))
			return null;
		Layout layout = (Layout)ent;

		// get any clouds and nodes in the layout, gathered separately
		Set<Node> nodes = new HashSet<Node>();
		Set<Cloud> clouds = new HashSet<Cloud>();
		for (GraphicElement ge : layout.getGraphicElements())
		{
			CloudElement ce = ge.getCloudElement();
			if (ce instanceof Cloud)
				clouds.add((Cloud)ce);
			else if (ce instanceof Node)
				nodes.add((Node)ce);
		}

		// find from the graph logic the set of pairs, then expand these by 
		// looking for chained nodepairs in between
		Set<Pair<CloudMember,CloudMember>> allPathPairs =
				findCloudMemberPairsOnAllLinkPaths(link,nodes,clouds);		
		
		Set<Pair<NamedKey,NamedKey>> allKeyPathPairs = 
				getNamedKeyPairs(allPathPairs);
		
		// all done.
		return allKeyPathPairs;
	}

	/**
	 * given a link and a view, return a list of selection keys for
	 * Tiegroups that the link would connect in the view.
	 * This method works only for Layout views.
	 * 
	 * @param linkKey The link to be considered
	 * @param viewKey The view we should find keys for
	 * @return A list of selection keys to select in the view
	 */
	@Override
	public List<String> getLinkSelectionKeysInView
		(Key linkKey, Key viewKey)
	{
		Set<Pair<NamedKey,NamedKey>> pathPairKeys =
			findCloudMemberPairsOnLinkPaths(linkKey,viewKey);
		if (pathPairKeys == null)
		{
			return null;
		}
		
		List<String> list = new ArrayList<String>(pathPairKeys.size());
		
		for (Pair<NamedKey,NamedKey> pathPairKey : pathPairKeys)
		{
			// Pairs with an unresolved side cannot name an arc and are left out. The lower id goes
			// first, e.g. members 12 and 7 give "arcs-7-12", so both directions of a pair give the
			// same key.
			if (pathPairKey.getA() == null || pathPairKey.getB() == null)
			{
				// paths with unknown cloudmembers can't be highlighted
				continue;
			}
			
			long a = pathPairKey.getA().getId();
			long z = pathPairKey.getB().getId();
			
			if (a <= z)
				list.add("arcs-"+a+"-"+z);
			else
				list.add("arcs-"+z+"-"+a);
		}
		
		return list;
	}

	/**
	 * given a pair of ties and a view, return a selection key for
	 * Tiegroups that the pair of Ties falls under in the view.
	 * This method works only for Layout views.
	 * 
	 * @param aTieId The end "A" Tie to be considered
	 * @param zTieId The end "Z" Tie to be considered
	 * @param viewKey The view we should find keys for
	 * @return A string selection key
	 */
	@Override
	public String getArcSelectionKeyForTiesInView
		(long aTieId, long zTieId, Key viewKey)
	{
		Keyed ent = pluginRegistry.findEntity(viewKey);
		if (ent instanceof Cloud)
			ent = ((Cloud)ent).getLayouts().iterator().next();
		if (!(ent instanceof Layout))
		{
			log.warn(
				"getArcSelectionKeyForTiesInView: viewKey "
				+viewKey+" is not a layout, it is "+
				(ent == null ? "null" : ent.getClass().getSimpleName()));
			return null;
		}
		Layout layout = (Layout)ent;

		// get any clouds and nodes in the layout, gathered separately
		Set<Node> nodes = new HashSet<Node>();
		Set<Cloud> clouds = new HashSet<Cloud>();
		for (GraphicElement ge : layout.getGraphicElements())
		{
			CloudElement ce = ge.getCloudElement();
			if (ce instanceof Cloud)
				clouds.add((Cloud)ce);
			else if (ce instanceof Node)
				nodes.add((Node)ce);
		}

		// find a representative cloudmember for each tie
		long a, z;
		Tie t;
		Node node;
		CloudMember cm;
		t = tieFacade.find(aTieId);
		// Each tie's node is resolved against the layout's clouds and nodes like link ends are;
		// either failing gives null with a warning.
		node = t.getNode();
		cm = getCloudMemberForNode(node, clouds, nodes);
		if (cm == null)
		{
			log.warn("getArcSelectionKeyForTiesInView: could not find "
				+"cloudMember for tie "+aTieId);
			return null;
		}
		a = cm.getId();
		
		t = tieFacade.find(zTieId);
		node = t.getNode();
		cm = getCloudMemberForNode(node, clouds, nodes);
		if (cm == null)
		{
			log.warn("getArcSelectionKeyForTiesInView: could not find "
				+"cloudMember for tie "+zTieId);
			return null;
		}
		z = cm.getId();
		
		// get the arc key
		String arc = null;
		// Equal ids take the else branch, which produces the same string.
		if (a < z)
			arc = "arcs-"+a+"-"+z;
		else
			arc = "arcs-"+z+"-"+a;
		
		// all done.
		return arc;
	}

	@Override
	public Set<String> getSelectionKeysInView(Collection<Key> keys, Key viewKey)
	{
		Keyed ent = pluginRegistry.findEntity(viewKey);

		// A cloud view is replaced by its first layout and viewKey is updated, so the helpers
		// below receive the layout key.
		if (ent instanceof Cloud)
		{
			// firstlayout in cloud is default.
			ent = ((Cloud) ent).getLayouts().iterator().next();
			viewKey = ent.getKey();
		}

		Set<String> selkeys = new HashSet<String>();
		try
		{
			for (Key key : keys)
			{
				ent = pluginRegistry.findEntity(key);
				// Links expand to arc keys, other cloud elements to their graphic key in the view
				// (dropped when absent), and anything else passes through as its string form. An
				// exception stops the loop and is printed, and the keys collected so far are
				// returned.
				if (ent instanceof Link)
				{
					// for links, we must find the new
					// arc selection keys to highlight
					List<String> arcs = 
							getLinkSelectionKeysInView(key, viewKey);
					if (arcs != null)
					{
						selkeys.addAll(arcs);
					}
				}
				else if (ent instanceof CloudElement)
				{
					// convert cloud element key into icon key
					key = getGraphicKeyForCloudElement(key, viewKey);
					if (key != null)
						selkeys.add(key.toString());
				}
				else
				{
					// simply add key to the list.
					selkeys.add(key.toString());
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return selkeys;
	}

	/**
	 * Get a list of names of Capabilities on this CloudElement.
	 * @param key
	 * @return A sorted list of names of Capabilities on this CloudElement,
	 * or null if the entity is not found or is not a CloudElement.
	 */
	@Override
	public List<String> getElementCapabilities(Key key)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		if (ent == null)
		{
			return null;
		}
		if (ent instanceof GraphicElement)
		{
			ent = ((GraphicElement) ent).getCloudElement();
		}
		if (ent instanceof CloudElement)
		{
			Set<Capability> caps =
					((CloudElement) ent).getCapabilities();
			List<String> names =
					new ArrayList<String>(caps.size());
			for (Capability c : caps)
			{
				names.add(c.getName());
			}
			Collections.sort(names, new AlphaNumericComparator(false));
			return names;
		}

		return null;
	}

	@Override
	public void addElementCapabilities(Key key, Collection<String> names)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		if (ent == null)
		{
			return;
		}
		if (ent instanceof GraphicElement)
		{
			ent = ((GraphicElement) ent).getCloudElement();
		}

		if (!(ent instanceof CloudElement))
		{
			return;
		}
		CloudElement ce = (CloudElement)ent;
		for (String name : names)
		{
			// Unknown names are created as capabilities, and both sides of each relationship are
			// written.
			Capability cap = capabilityFacade.findOrCreate(name);
			ce.addToCapabilities(cap);
			cap.addToCloudElements(ce);
		}
	}

	@Override
	public void removeElementCapabilities(Key key, Collection<String> names)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		if (ent == null)
		{
			return;
		}
		if (ent instanceof GraphicElement)
		{
			ent = ((GraphicElement) ent).getCloudElement();
		}

		if (!(ent instanceof CloudElement))
		{
			return;
		}
		CloudElement ce = (CloudElement)ent;
		for (String name : names)
		{
			// findOrCreate is used here too, so removing a name that has no capability yet creates
			// it before the removal.
			Capability cap = capabilityFacade.findOrCreate(name);
			ce.removeFromCapabilities(cap);
			cap.removeFromCloudElements(ce);
		}
	}

	@Override
	public Key[] pickBestInterfacesForLink(Key start, Key end, String protocol,
		long bw)
	{
		// Only multi-point protocols are handled; other protocols and non-node ends give null.
		if (!getProtocolMultiPoint(protocol))
		{
			return null;
		}

		Keyed startEnt = findEntity(start);
		Keyed endEnt = findEntity(end);

		if (!(startEnt instanceof Node && endEnt instanceof Node))
		{
			return null;
		}

		Capability serverCap =
					capabilityFacade.findOrCreate("MultiPoint-server");
		Capability clientCap =
					capabilityFacade.findOrCreate("MultiPoint-client");


		Key leftServer = null;
		Key leftClient = null;
		// Scans the start node: the first server-capable interface with room becomes leftServer
		// and ends the scan, and a server-capable one without room is not tried as a client. Room
		// means every non-tunnel tie uses this protocol and the bandwidth left after their
		// outbound bandwidth is at least bw; e.g. 1000 with one same-protocol tie of 400 leaves
		// 600, enough for bw=500.
		for (NetworkInterface nif : ((Node)startEnt).getInterfaces())
		{
			if (leftServer == null &&
						nif.getCapabilities().contains(serverCap))
			{
				/*
				 * apply logic for picking left-hand
				 * server
				 * - has no pre-exising ties of a
				 * DIFFERENT protocol
				 * - must have the available bandwidth
				 */
				boolean ok = true;
				long availBw = nif.getBandwidth();
				for (Tie t : nif.getTies())
				{
					if (t.isTunnel())
					{
						continue;
					}
					if (!t.getProtocol().equals(protocol))
					{
						ok = false;
						break;
					}
					availBw -= t.getOutboundBandwidth();
				}
				if (ok && (bw <= availBw))
				{
					leftServer = nif.getKey();
					break;
				}
			}
			else if (leftClient == null && nif.getCapabilities().contains(
						clientCap))
			{
				// for left-hand client, pick an interface
				// with no pre-existing ties
				if (nif.getTies().isEmpty())
				{
					// A client qualifies only with no ties at all, and the first one found before
					// the scan ends is kept.
					leftClient = nif.getKey();
				}
			}
		}

		Key rightServer = null;
		Key rightClient = null;

		for (NetworkInterface nif : ((Node)endEnt).getInterfaces())
		{
			if (rightServer == null &&
						nif.getCapabilities().contains(serverCap))
			{
				/*
				 * apply logic for picking right-hand
				 * server
				 * - has no pre-exising ties of a
				 * DIFFERENT protocol
				 * - must have the available bandwidth
				 */
				boolean ok = true;
				long availBw = nif.getBandwidth();
				for (Tie t : nif.getTies())
				{
					if (t.isTunnel())
					{
						continue;
					}
					if (!t.getProtocol().equals(protocol))
					{
						ok = false;
						break;
					}
					availBw -= t.getOutboundBandwidth();
				}
				if (ok && (bw <= availBw))
				{
					rightServer = nif.getKey();
					break;
				}
			}
			else if (rightClient == null && nif.getCapabilities().contains(
						clientCap))
			{
				// for right-hand client, pick an interface
				// with no pre-existing ties
				if (nif.getTies().isEmpty())
				{
					rightClient = nif.getKey();
				}
			}
		}

		// At least one side needs a server, or null is returned and the caller keeps its own ends.
		if (leftServer == null && rightServer == null)
		{
			// do nothing if we can't find
			// a server for this link
			return null;
		}

		// The start becomes leftServer, else leftClient, else stays the node key. The end becomes
		// rightServer only when the left side had none; otherwise rightClient, else it stays the
		// node key, so the result holds at most one server key.
		if (leftServer != null)
		{
			start = leftServer;
		}
		else if (leftClient != null)
		{
			start = leftClient;
		}

		if (rightServer != null && leftServer == null)
		{
			end = rightServer;
		}
		else if (rightClient != null)
		{
			end = rightClient;
		}

		return new Key[] { start, end };
	}

	@Override
	public Map<NamedKey,List<NamedKey>> getUsedInterfacesWithCapabilityInCloud
		(Key viewKey, Capability capability)
	{
		Map<NamedKey,List<NamedKey>> results =
				new HashMap<NamedKey,List<NamedKey>>();
		Layout layout = null;
		Keyed ent = findEntity(viewKey);
		// A Layout view is used directly and a Cloud view through its first layout; for icons of
		// nodes, interfaces holding the capability and at least one tie are listed under their
		// node, and nodes with none are left out.
		if (ent instanceof Layout)
		{
			layout = (Layout) ent;
		}
		else if (ent instanceof Cloud)
		{
			layout = (Layout) ((Cloud)ent).getLayouts().iterator().next();
		}
		for (GraphicElement element : layout.getGraphicElements())
		{
			if (element instanceof Icon)
			{
				CloudElement cloudElement = element.getCloudElement();
				if (cloudElement != null
						&& cloudElement instanceof Node)
				{
					Node node = (Node)cloudElement;
					List<NamedKey> interfaces = new ArrayList<NamedKey>();
					for (NetworkInterface nif : node.getInterfaces())
					{
						if (nif.getCapabilities().contains(capability)
							&& !nif.getTies().isEmpty())
						{
							interfaces.add(new NamedKey(nif.getKey(),
										nif.getName()));
						}
					}
					if (!interfaces.isEmpty())
					{
						results.put(new NamedKey(node.getKey(), node.getName()),
									interfaces);
					}
				}
			}
		}
		return results;
	}

	@Override
	public long getMultiPointServerAvailableBandwidth(Key nifKey)
	{
		NetworkInterface nif = (NetworkInterface)findEntity(nifKey);
		// Available bandwidth is the interface bandwidth minus the outbound bandwidth of its
		// non-tunnel ties; e.g. 1000 with ties of 300 and 200 gives 500. Nothing clamps the
		// result, so it can be negative.
		long avail = nif.getBandwidth();
		for (Tie t : nif.getTies())
		{
			if (t.isTunnel())
			{
				continue;
			}
			avail -= t.getOutboundBandwidth();
		}

		return avail;
	}

	@Override
	public void setMultiPointServerForLink(Key linkKey, Key serverKey,
			long serverBw)
	{
		Link link = (Link)findEntity(linkKey);
		Keyed ent = findEntity(serverKey);
		Capability serverCap =
					capabilityFacade.findOrCreate("MultiPoint-server");
		Capability clientCap =
					capabilityFacade.findOrCreate("MultiPoint-client");

		// The server is chosen by interface, by node, or by the cloud that is primary for an
		// interface's node. Matching interfaces gain the server capability, lose the client one,
		// and take serverBw when it is positive; every other interface not already a server
		// becomes a client, so servers already on the link keep that role.
		if (ent instanceof NetworkInterface)
		{
			for (NetworkInterface nif : link.getInterfaces())
			{
				if (nif.equals(ent))
				{
					nif.addToCapabilities(serverCap);
					serverCap.addToCloudElements(nif);
					nif.removeFromCapabilities(clientCap);
					clientCap.removeFromCloudElements(nif);
					if (serverBw > 0)
					{
						nif.setBandwidth(serverBw);
					}
				}
				else if (!nif.getCapabilities().contains(serverCap))
				{
					nif.addToCapabilities(clientCap);
					clientCap.addToCloudElements(nif);
					nif.removeFromCapabilities(serverCap);
					serverCap.removeFromCloudElements(nif);
				}
			}
		}
		else if (ent instanceof Node)
		{
			for (NetworkInterface nif : link.getInterfaces())
			{
				if (nif.getNode().equals(ent))
				{
					nif.addToCapabilities(serverCap);
					serverCap.addToCloudElements(nif);
					nif.removeFromCapabilities(clientCap);
					clientCap.removeFromCloudElements(nif);
					if (serverBw > 0)
					{
						nif.setBandwidth(serverBw);
					}
				}
				else if (!nif.getCapabilities().contains(serverCap))
				{
					nif.addToCapabilities(clientCap);
					clientCap.addToCloudElements(nif);
					nif.removeFromCapabilities(serverCap);
					serverCap.removeFromCloudElements(nif);
				}
			}
		}
		else if (ent instanceof Cloud)
		{
			for (NetworkInterface nif : link.getInterfaces())
			{
				Node node = nif.getNode();
				Cloud cloud = node.getPrimaryCloud();
				if (ent.equals(cloud))
				{
					nif.addToCapabilities(serverCap);
					serverCap.addToCloudElements(nif);
					nif.removeFromCapabilities(clientCap);
					clientCap.removeFromCloudElements(nif);
					if (serverBw > 0)
					{
						nif.setBandwidth(serverBw);
					}
				}
				else if (!nif.getCapabilities().contains(serverCap))
				{
					nif.addToCapabilities(clientCap);
					clientCap.addToCloudElements(nif);
					nif.removeFromCapabilities(serverCap);
					serverCap.removeFromCloudElements(nif);
				}
			}
		}
	}

	@Override
	public List<Document> getInstanceDocuments(Key key)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		// Items and cloud elements return copies of their own document sets; any other entity is
		// logged and gives null.
		if (ent instanceof VfdItem)
		{
			VfdItem item = (VfdItem)ent;
			return new ArrayList<Document>(item.getDocuments());
		}
		else if (ent instanceof CloudElement)
		{
			CloudElement element = (CloudElement)ent;
			return new ArrayList<Document>(element.getDocuments());
		}

		log.error("getInstanceDocuments: invalid entity = "
					+ (ent == null ? "null" : ent.getClass().getSimpleName()));
		return null;
	}

	@Override
	public List<Document> getModelDocuments(Key key)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		// Only equipment has model documents; other entities are logged and give null.
		if (ent instanceof Equipment)
		{
			Equipment equip = (Equipment)ent;
			return new ArrayList<Document>(equip.getModelDocuments());
		}

		log.error("getModelDocuments: invalid entity = "
					+ (ent == null ? "null" : ent.getClass().getSimpleName()));
		return null;
	}

	@Override
	public List<MapModel> getAllMapModels()
	{
		return mapModelFacade.findAll();
	}
}
