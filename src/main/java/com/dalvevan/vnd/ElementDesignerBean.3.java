package com.dalvevan.vnd;

import com.dalvevan.api.util.NamedComparator;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.VndBusinessLogicProvider;
import com.dalvevan.api.vnd.cloudelement.InternalConnectivityApiLocal;
import com.dalvevan.api.vnd.cloudelement.TaggedInterface;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.ExternalCloudElementFacadeLocal;
import com.dalvevan.vnd.entity.cloud.PropertyFacadeLocal;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.cloud.TemplateFacadeLocal;
import com.dalvevan.vnd.entity.cloud.TemplateProperty;
import com.dalvevan.vnd.entity.graphic.Arc;
import com.dalvevan.vnd.entity.graphic.Graphic;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.GraphicElementFacadeLocal;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.graphic.ScaledElement;
import com.dalvevan.vnd.entity.graphic.Text;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.Site;
import com.dalvevan.vnd.entity.network.SiteFacadeLocal;
import com.dalvevan.vnd.entity.network.Tie;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Stateless session bean behind the element designer: creates and lists sites, splits links with a
 * dropped node, manages interface groups (buses), moves and resizes graphic elements, and builds
 * the summaries shown before a delete.
 */
@Stateless
public class ElementDesignerBean implements ElementDesignerLocal {

    private static final Logger log = Logger.getLogger(ElementDesignerBean.class);

    @EJB
    private PluginRegistryLocal pluginRegistry;
    
    @EJB
    CloudFacadeLocal cloudFacade;
    
    @EJB
    SiteFacadeLocal siteFacade;
    
    @EJB
    GraphicElementFacadeLocal graphicElementFacade;
    
    @EJB
    TemplateFacadeLocal templateFacade;
    
    @EJB
    PropertyFacadeLocal propertyFacade;
    
    @EJB
    private ExternalCloudElementFacadeLocal externalCloudElementFacade;
    
    @EJB
    LinkabilityLocal linkabilityBean;

    @EJB
    InternalConnectivityApiLocal internalConnectivityApi;
    
    @Override
    public Key createSite(Collection<Property> props, String realm, String id) {
        // The site must exist before the external record can be attached, so it is created first
        // and then loaded back by id to link it to the given realm and id.
        Key key = createSite(props);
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
     * nodeCounts is an optional out-parameter; when null no counting is done, otherwise each
     * site's node count is stored under its key. Sites are returned sorted by NamedComparator.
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
        // linkKeys must not be null. Keys that do not resolve to a Link are logged and dropped, so
        // they are not counted in numToSplit below.
        log.debug("addNodeInLinks("+nodeKey+", "+linkKeys.size()+" links)");
        for (Key linkKey : linkKeys)
            log.debug("    "+linkKey);
        
        Keyed entity =  findEntity(nodeKey);
        
        if (!(entity instanceof Node)) {
            log.error("addNodeInLinks: "+nodeKey+" is not a Node");
            // Pluralises on the requested key count, e.g. one key gives "Unable to split link:".
            return "Unable to split link" + (linkKeys.size()==1 ? "" : "s") +": the dropped object was not a Node";
        }
        
        Node node = (Node)entity;
        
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
            // Only the splittable subset is split. Any exception from either call is turned into a
            // returned message, never thrown to the caller.
            linkabilityBean.splitLinks(node, splittableLinks);
            int numToSplit = links.size();
            int numSplittable = splittableLinks.size();
            // Worked example: 3 links found, 1 splittable gives numUnsplit 2 and "Only 1 link was
            // splittable by X, 2 were not split." A null return means every link was split.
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
            log.error("Unable to split links: " + ex.getMessage(), ex);
            return "Unable to split links: "+ex.getMessage();
        }
    }
    

    /**
     * The interface key is cast to NetworkInterface and the link key to Link, so keys of any other
     * type fail with ClassCastException. A null or empty link key leaves the link unset.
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
     * Inverse of toTaggedInterface; the tie must have a network interface, while its link is
     * optional.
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
        internalConnectivityApi.connectToGroup(toTaggedInterface(tifkey), groupName);
    }
    
    @Override
    public void addInterfacesToGroup(String groupName, List<TaggedInterfaceKey> tifkeys) {
        // Each interface is connected with its own call, in list order.
        for (TaggedInterfaceKey tifkey : tifkeys)
            internalConnectivityApi.connectToGroup(toTaggedInterface(tifkey), groupName);
    }

    @Override
    public void removeInterfaceFromGroup(TaggedInterfaceKey tifkey) {
        internalConnectivityApi.disconnect(new TaggedInterface[]{toTaggedInterface(tifkey)});
    }
    
    @Override
    public void removeInterfacesFromGroup(List<TaggedInterfaceKey> tifkeys) {
        // disconnect takes an array, but each interface is sent alone, one call per key.
        for (TaggedInterfaceKey tifkey : tifkeys)
            internalConnectivityApi.disconnect(new TaggedInterface[]{toTaggedInterface(tifkey)});
    }
    
    @Override
    public String renameBus(Key nodeKey, String oldName, String newName) {
        // Returns null when the key does not resolve to a Node; otherwise the result of
        // renameGroup is passed through.
        Keyed ent =  pluginRegistry.findEntity(nodeKey);
        if (ent != null && ent instanceof Node) {
            Node node = (Node)ent;
            return internalConnectivityApi.renameGroup(node, oldName, newName);
        } else
            return null;
    }

    @Override
    public String createBusForNode(Key nodeKey, String name) {
        // Same rule as renameBus: null unless the key resolves to a Node.
        Keyed ent =  pluginRegistry.findEntity(nodeKey);
        if (ent != null && ent instanceof Node) {
            Node node = (Node)ent;
            return internalConnectivityApi.createGroup(node, name);
        } else
            return null;
    }
    
    /**
     * Returns the first value of the first general-category "name" property that has values.
     * Returns "" when props is null or no such property exists. Category and name of each property
     * must be non-null.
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
     * Only template properties the element has no values for are filled; existing values are never
     * replaced. Supplied properties match by name ignoring case, and every value of every match is
     * created. With no match, one property holding the template default is created.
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
     * The general template shares its name with the general property category.
     */
    private Template getGeneralTemplate() {
        return templateFacade.findByName(PropertyConstants.CATEGORY_GENERAL);
    }

    @Override
    public Collection<NamedKey> getLayoutsForCloud(Key cloudKey) {
        // cloudKey must resolve to an existing cloud. The result is a set, so layout order is not
        // kept.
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
        // A null key list moves nothing. Arcs with more than two graphic elements are multipoint
        // links and are moved; two-point links follow their end nodes.
        if (keys != null) {
            for (Key key : keys) {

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
                    // Endpoints are only taken from a two-element arc, so only such an arc can
                    // trigger case a).
                    if (ges.size() == 2) {
                        Iterator<GraphicElement> iterator = ges.iterator();
                        aGraphicElement = iterator.next();
                        zGraphicElement = iterator.next();
                    }
                    // One endpoint in the moved set is enough, since that endpoint drags the arc
                    // and its children.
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
            
            // Each life-cycle state gets a counter, later published as "<state>Items".
            if (ent instanceof LifeCycleObject) {
                String state = ((LifeCycleObject)ent).getLifeCycleState().getPrimaryStateName();
                int c = numberLCStateItems.containsKey(state) ? numberLCStateItems.get(state) : 0;
                numberLCStateItems.put(state, c+1);
            }
            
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
        int nonDecomItems = 0;
        // Example: 2 items in a state "Planned" and 1 "Decommissioned" give PlannedItems=2,
        // DecommissionedItems=1 and nonDecommissionedItems=2.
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
                log.debug("got a graphicELement");
                ent = ((GraphicElement)ent).getCloudElement();
                if (ent == null)
                    continue;
            }
            // Every provider is asked. An entity refused by two providers adds 2 to
            // entsNotDeletable, and only the first refusal message is kept.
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
                // A node in both the current cloud and another is multi-referenced; only in the
                // current cloud counts as a cloud node; otherwise, including a node with no parent
                // clouds, it is implicit.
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
                // Clouds have no multi-referenced case: being a child of the current cloud is
                // enough, whatever other parents exist.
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
                // A link carrying sublinks is counted apart from a bare link.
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
        // The "deleteMessage" key is absent when no provider refused.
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

}
