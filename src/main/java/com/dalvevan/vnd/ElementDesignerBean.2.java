package com.dalvevan.vnd;
import com.dalvevan.api.vnd.CloudSeed;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.Rule;
import com.dalvevan.api.vnd.RuleProvider;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.api.vnd.exception.ExceptionHelper;
import com.dalvevan.api.vnd.exception.LinkingException;
import com.dalvevan.api.vnd.reference.network.IfConnectionBehavior;
import com.dalvevan.vnd.apimanagement.ApiManagerLocal;
import com.dalvevan.vnd.apimanagement.InterceptorChain;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudLogicLocal;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.cloud.TemplateFacadeLocal;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.graphic.LayoutFacadeLocal;
import com.dalvevan.vnd.entity.network.Bandwidth;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.CapabilityFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.entity.network.Site;
import com.dalvevan.vnd.entity.network.SiteFacadeLocal;
import com.dalvevan.vnd.entity.plugin.Plugin;
import com.dalvevan.vnd.entity.plugin.PluginFacadeLocal;
import com.dalvevan.vnd.entity.plugin.PluginPreferenceFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class ElementDesignerBean implements ElementDesignerLocal
{
    private final static Logger log = Logger.getLogger(ElementDesignerBean.class);

    @EJB
    private ApiManagerLocal apiManager;

    @EJB
    private PluginRegistryLocal pluginRegistry;

    @EJB
    private PluginFacadeLocal pluginFacade;

    @EJB
    CloudFacadeLocal cloudFacade;

    @EJB
    NodeFacadeLocal nodeFacade;

    @EJB
    SiteFacadeLocal siteFacade;

    @EJB
    CapabilityFacadeLocal capabilityFacade;

    @EJB
    NetworkInterfaceFacadeLocal networkInterfaceFacade;

    @EJB
    LayoutFacadeLocal layoutFacade;

    @EJB
    DrmSimulationLocal drmSimulation;

    @EJB
    PluginPreferenceFacadeLocal pluginPreferenceFacade;

    @EJB
    TemplateFacadeLocal templateFacade;

    @EJB
    LayoutUpdaterLocal layoutUpdater;

    @EJB
    private DisplayPropertyManagerLocal displayPropertyManager;

    @EJB
    LinkabilityLocal linkabilityBean;

    @EJB
    private LinkTagFactoryApiLocal linkTagFactoryApi;

    @EJB
    private CloudLogicLocal cloudLogic;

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
        Cloud cloud = cloudFacade.find(key.getId());

        try
        {
            // Any exception from the simulation is swallowed and only a debug line without the
            // cause is logged, so the new cloud's key is returned even when discovery fails.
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
        // A null parent key gives a null parent cloud; simulateDrm relies on this to create a
        // top-level cloud.
        Cloud parentCloud = null;
        if (parentCloudKey != null)
        {
            parentCloud = cloudFacade.find(parentCloudKey.getId());
        }

        // The parent key is resolved to an entity here, so the interceptors receive the cloud and
        // not its key.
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
        if (props != null)
            for (Property property : props)
            {
                String category = property.getCategory();
                // Every category other than General is tried as a template name. Categories with
                // no matching template are skipped, and the set adds each template once however
                // many properties share its category.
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
            // Both sides of the template association are updated so each side sees the other.
            template.addToCloudElements(c);

            // Configure default properties
            createDefaultProperties(c, template);
        }

        // Add the remaining properties to the cloud (None template)
        if (props != null)
        {
            // The caller's Property objects are changed in place. The General Name property is
            // marked unmodified, and every other property is flagged modified with the "OVERRIDE"
            // reason. This runs after the template defaults are created, so these properties are
            // passed to the display manager after the defaults.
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
        // Plugin, rule provider and rule are all checked before createCloud runs, so a bad seed
        // returns null without leaving an unbound cloud behind.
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
        // The first plugin named "Core" is used. If none exists, one is created so the sub cloud
        // and its layout always have an owning plugin.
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
        Layout l = layoutFacade.create().with(name, subcloud, null);
        pluginPreferenceFacade.create().with(p, l, 0);

        // Defaults
        double x = -999999;
        double y = -999999;

        // Determine which templates to use and add as necessary
        Set<Template> templatesForMe = new HashSet<Template>();

        // General template is always added
        templatesForMe.add(getGeneralTemplate());

        // The cloud template is always added as well
        templatesForMe.add(templateFacade.findByName("Cloud"));

        if (props != null)
            for (Property property : props)
            {
                String category = property.getCategory();
                String propertyName = property.getName();
                if (category.equals(PropertyConstants.CATEGORY_GENERAL))
                {
                    if (propertyName.equals(PropertyConstants.X_NAME))
                    {
                        // The first value must be a numeric string; an empty value list or a
                        // non-numeric value throws here.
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
        // Same sentinel rule as in createNode: only when both x and y are above -999999 is the sub
        // cloud pinned at the given point; otherwise it is unpinned at 0,0.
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
            layoutUpdater.addGraphicsForCloudMember(layout, subcloud, pin, x, y);
        }
        else
        {
            log.warn("createSubcloud: Unable to find layout " + viewKey.toString());
        }

        return subcloud.getKey();
    }

    /**
     * Used when no non-empty Bandwidth property is given.
     */
    public static final Long DEFAULT_LINK_BANDWIDTH = 100000000L;
    /**
     * Used when no parseable Oversubscription property is given.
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

        // A graphic element picked on a diagram is replaced by the cloud element it draws, so
        // either end may be given as a diagram shape or as the element itself.
        if (aThing instanceof GraphicElement)
        {
            aThing = ((GraphicElement)aThing).getCloudElement();
        }
        if (zThing instanceof GraphicElement)
        {
            zThing = ((GraphicElement)zThing).getCloudElement();            
        }

        // Both ends must resolve to cloud elements, either directly or through their graphic
        // element, before any link is made.
        if (!(aThing instanceof CloudElement) || !(zThing instanceof CloudElement))
        {
            String msg = String.format("Trying to create a link between invalid objects: %s and %s",
                    aThing.getClass().getName(), zThing.getClass().getName()); 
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
        // The default server bandwidth is taken for the initial "Ethernet" protocol, before any
        // Protocol property is read. A later Protocol value does not recompute it.
        if (getProtocolMultiPoint(protocol))
            serverBandwidth = getProtocolDefaultBandwidth(protocol);

        if (props != null)
        {
            for (Property prop : props)
            {
                // Only non-template properties in category "Link" are read. Any name starting with
                // "Bandwidth" sets the link bandwidth, and the last such property in iteration
                // order wins. "MultiPoint-Server-Bandwidth" does not start with "Bandwidth", so it
                // reaches its own branch.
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
            String linkTag = linkTagFactoryApi.makeTag(protocol);
            Link link = linkabilityBean.connect(bandwidth, oversubscription, linkTag, 
												(CloudElement)aThing, (CloudElement)zThing, true);
            // Server interfaces get their own bandwidth only when the final protocol is multipoint
            // and the server bandwidth is at least the link bandwidth. For example, a server value
            // of 50000000 against the default 100000000 leaves every interface at the link
            // bandwidth.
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
            Throwable cause = ExceptionHelper.getRootCause(ex);
            if (cause instanceof LinkingException)
            {
                log.fatal("Unable to create link: " + cause.getMessage());
                throw (LinkingException)cause;
            }
            // Any other runtime failure is logged with its stack trace and rethrown as is.
            log.fatal("Unable to create link: " + ex.getMessage(), ex);
            throw ex;
        }
    }

    @Override
    public Map<String, NamedKey> getLinkEndKeys(Key linkKey)
    {

        // We'll return the keys in a map.
        Map<String, NamedKey> map = new HashMap<String, NamedKey>(4);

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

        linkabilityBean.postProcess(link, selectedInterface);
    }

    @Override
    public Key createNrmNode(Key cloudKey, Key viewKey, Collection<Property> props,
            String realm, String id)
    {
        // Delegates with no NRM node object.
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
        // Only a negative number asks for the next free number; 0 is kept as an explicit interface
        // number.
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
        // -1 requests the next available interface number on the node.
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
        // A bandwidth of 0 or less means the sub interface inherits its parent's bandwidth.
        if (bandwidth < 1)
        {
            bandwidth = parent.getBandwidth();
        }

        // The interface number comes from the node's numbering, not from the parent interface.
        Long ifNumber = nodeFacade.getNextInterfaceNumber(node);
        // Sub interfaces are named after the parent with a one-based suffix. For example, parent
        // "eth0" with two sub interfaces gives "eth0.3", and a parent whose sub interface list is
        // null gives "eth0.1".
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
        Cloud cloud = cloudFacade.find(cloudKey.getId());
        Node node = nodeFacade.create().with(cloud, name);
        double x = -999999, y = -999999;

        // Determine which templates to use and add as necessary, associating properties with template
        Map<Template, Set<Property>> templatesForMe = new HashMap<Template, Set<Property>>();

        // General template is always added
        templatesForMe.put(getGeneralTemplate(), null);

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
                        // The first value must be a numeric string; an empty value list or a
                        // non-numeric value throws and aborts node creation after the node has
                        // already been created.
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
            // The name is read back from the node and the node is then reset with an empty name,
            // so any value derived from that reset is applied. If the reset leaves a different
            // name, the earlier name is put back, so a name given by the caller survives the
            // reset.
            node.with("");
            if (!node.getName().equals(name))
            {
                node.with(name);
            }
        }
        else
        {
            // With no usable name in the properties, the node only gets the empty-name reset and
            // keeps whatever name that produces.
            node.with("");
        }

        // Now attempt to process the coords.
        boolean pin = true;
        // -999999 marks a coordinate the caller did not send. Both x and y must be strictly
        // greater than it to pin the graphic at that point. If either is missing, the graphic is
        // placed unpinned at 0,0; for example x=120 with no Y property gives an unpinned node at
        // 0,0.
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
            Set<Template> templatesForMe = new HashSet<Template>();

            // General template is always added
            templatesForMe.add(getGeneralTemplate());

            // Determine which templates to use and add as necessary
            if (props != null)
                for (Property property : props)
                {
                    String category = property.getCategory();
                    // General properties only set values on the site; they never name a template.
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
            return null;
        }
    }

}
