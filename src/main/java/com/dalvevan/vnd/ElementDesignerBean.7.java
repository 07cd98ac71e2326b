package com.dalvevan.vnd;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.EntityFilter;
import com.dalvevan.api.vnd.IconSymbol;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.LinkSymbol;
import com.dalvevan.api.vnd.Named;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.Symbol;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.facility.LibraryImage;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.cloud.SearchableFacade;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.graphic.Arc;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.network.Bandwidth;
import com.dalvevan.vnd.entity.network.IfDeviceTie;
import com.dalvevan.vnd.entity.network.IfDeviceTieFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkCableTie;
import com.dalvevan.vnd.entity.network.LinkCableTieFacadeLocal;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeDeviceTie;
import com.dalvevan.vnd.entity.network.NodeDeviceTieFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.apache.log4j.Logger;

@Stateless
public class ElementDesignerBean implements ElementDesignerLocal {

    private static final Logger log = Logger.getLogger(ElementDesignerBean.class);
    @EJB
    private PluginRegistryLocal pluginRegistry;
    @EJB
    SymbolManagerLocal symbolManager;
    @EJB
    private DisplayPropertyManagerLocal displayPropertyManager;
    @EJB
    private LinkCableTieFacadeLocal linkCableTieFacade;
    @EJB
    private NodeDeviceTieFacadeLocal nodeDeviceTieFacade;
    @EJB
    private IfDeviceTieFacadeLocal ifDeviceTieFacade;
    

    /**
     * Keeps only the keys that resolve to an entity the filter accepts, in the order the keys are
     * iterated. Keys that are already NamedKey are returned as is, and their names are not
     * refreshed.
     */
    @Override
    public List<NamedKey> filterEntities(Collection<Key> keys, EntityFilter filter) {
        List<NamedKey> list = new ArrayList<>(keys.size());
        
        for (Key k : keys) {
            Keyed ent = pluginRegistry.findEntity(k);
            if (ent != null && filter.accept(ent)) {
                if (k instanceof NamedKey) {
                    list.add((NamedKey) k);
                } else {
                    String name = "";
                    if (ent instanceof GraphicElement) {
                        name = ((GraphicElement) ent).getCloudElement().getName();
                    } else if (ent instanceof CloudElement) {
                        name = ((CloudElement) ent).getName();
                    } else if (ent instanceof Named) {
                        name = ((Named) ent).getName();
                    } else {
                        try {
                            // This is the fallback for entities without a known name type. A
                            // missing getName, an exception thrown by it, or a null return leaves
                            // the name as the empty string.
                            name = ent.getClass().getMethod("getName").invoke(ent).toString();
                        } catch (Exception ex) {
                            // ent doesn't have a getName method
                        }
                    }
                    // The key is rebuilt from the entity rather than reusing k.
                    list.add(new NamedKey(ent.getKey(), name));
                }
            }
        }
        
        return list;
    }

    /**
     * Resolves a display symbol in a fixed order. A graphic element is replaced by its cloud
     * element. A cloud member's own symbol comes first, then the first template that yields a
     * symbol. A cloud element without templates stops at a lookup by its class simple name and
     * returns that result even when it is null. If no template matches, the cloud element falls
     * through to the class-name lookup below.
     */
    @Override
    public Symbol getSymbolForKey(Key key) {
        // find the entity corresponding to the key
        Keyed ent = pluginRegistry.findEntity(key);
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
        // For a VfdItem, an IconSymbol under its icon symbol name wins. Otherwise the name plus
        // "Icon" is tried, and the plain symbol is the last resort. For example, "Rack" is tried
        // first, then "RackIcon".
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

    /**
     * Returns null for any key that is not a LibraryImage.
     */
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
            // The ties are copied into a new list before sorting, and the sorted list returned by
            // the facade is what gets iterated. Cables come back in tie sequence order.
            List<LinkCableTie> lcTies = new ArrayList<>(((Link) entity).getLinkCableTies());
            lcTies = linkCableTieFacade.sortBySequence(lcTies);

            for (LinkCableTie lct : lcTies) {
                keys.add(new NamedKey(lct.getCable().getKey(), lct.getCable().getName()));
            }
        } else if (entity instanceof LinkPath) {
            // A LinkPath answers with the cables of its underlying Link.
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
            // Links are returned in tie sequence order. A key that is not a Cable gives an empty
            // list.
            List<LinkCableTie> lcTies = new ArrayList<>(((Cable)entity).getLinkCableTies());
            lcTies = linkCableTieFacade.sortBySequence(lcTies);

            for (LinkCableTie lct : lcTies) {
                keys.add(new NamedKey(lct.getLink().getKey(), lct.getLink().getName()));
            }
        }        
        return keys;
    }
    
    /**
     * This and the following A/Z getters accept either a Link or a LinkPath. They return null when
     * the key is neither or the end is unset.
     */
    @Override
    public NamedKey getNodeAForLink(Key link) {
        Keyed entity = findEntity(link);
        if (entity instanceof Link) {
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
            // Only the first tie in the copied collection's iteration order is used. Any further
            // ties are ignored.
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

    /**
     * The tie is matched by device key equality, not by object identity. A port labelled "eth"
     * with number 3 is named "eth : 3".
     */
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
                    return new NamedKey(tie.getPortDescription().getKey(),
                            tie.getPortDescription().getLabel() + " : " 
                            + Integer.toString(tie.getPortDescription().getNumber()));
                }
            }
        }        
        return null;
    }
    
    /**
     * The bandwidth and utilization getters return "" for anything that is not a Link or LinkPath.
     */
    @Override
    public String getAToZBandwidthForLink(Key link) {
        Keyed entity = findEntity(link);
        if (entity instanceof Link) {
            long aToz = ((Link)entity).getAToZBandwidth();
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
            // The stored value is a fraction shown without rounding, so 0.25 gives "25.0%".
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

    /**
     * Returns true whenever the given pair does not match the link's first and last nodes in that
     * order, including when neither key belongs to the link. LinkPath and other keys give false.
     */
    @Override
    public boolean areCableEndsReversed(Key linkKey, Key nodeAKey, Key nodeZKey) {
        Keyed entity = findEntity(linkKey);
        if (entity instanceof Link) {
            Link link = (Link)entity;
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
        
        // Only existence is checked. The casts assume the keys name a Node and a Device.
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
        
        // Returns null if any of the three keys does not resolve. Otherwise the entities are cast
        // without type checks.
        if (networkInterface != null && device != null && portDescription != null) {
            IfDeviceTie idt = ifDeviceTieFacade.create().with((NetworkInterface)networkInterface, (Device)device, (PortDescription)portDescription);
            return idt.getKey();
        }
        
        return null;
    }
    
    /**
     * Interceptor around every business method of this bean. The trace check avoids building the
     * message when tracing is off. proceed() has to be called, or the business method never runs.
     */
    @AroundInvoke
    public Object log(InvocationContext invocationContext) throws Exception {
        if (log.isTraceEnabled()) {
            log.trace(invocationContext.getMethod().getName() + " called.");
        }
        return invocationContext.proceed();
    }

    @Override
    public List<NamedKey> findItemsByName(Class<? extends Keyed> clazz, String name, int maxItems, boolean ignoreCase) {
        // The facade registered for clazz must implement SearchableFacade. maxItems and ignoreCase
        // are passed through unchanged.
        SearchableFacade facade = (SearchableFacade) pluginRegistry.getFacadeFor(clazz);
        List<? extends Object> results = facade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(results.size());
        for (Object item : results) {
            Keyed ent = (Keyed) item;
            // Named results use their own name. Others get their name from getElementName by key.
            String ename = ((item instanceof Named) ? ((Named) item).getName() : getElementName(ent.getKey()));

            keys.add(new NamedKey(ent.getKey(), ename));
        }

        return keys;
    }
    
    /**
     * Builds tooltip HTML, choosing the branch by the symbol string. A null result from any branch
     * becomes the empty string at the end.
     */
    @Override
    public String getToolTip(String stringKey,
                             String symbol,
                             Key viewKey) {
        DisplayPropertyManagerLocal.DisplayFormat textFormat = DisplayPropertyManagerLocal.DisplayFormat.HTML;
        String tooltipContent = null;
        String tooltip = null;
        // Only one trailing comma is removed, so "k1," becomes "k1" but "k1,," keeps one comma.
        if (stringKey.endsWith(",")) {
            stringKey = stringKey.substring(0, stringKey.length() - 1);
        }
        log.debug("getToolTip(" + stringKey + ", " + symbol + ")");
        // Both this branch and the unselectable one below cast the entity to GraphicElement
        // without a type check. They differ only in whether the wrapping div carries the
        // dynamic_tooltip id.
        if (symbol.equals("layoutVisitor2")) {
            Keyed element = findEntity(Key.fromString(stringKey));
            tooltipContent = displayPropertyManager.getMacroDisplayText(element, ((GraphicElement) element).getTooltipContent(), textFormat);
            if (tooltipContent != null && !tooltipContent.isEmpty()) {
                tooltip = "<div id='dynamic_tooltip' class='vmxTooltip' style='white-space:normal;'>" + tooltipContent + "</div>";
            }
        } else if (symbol.equals("layoutVisitor")) {
            Keyed element = findEntity(Key.fromString(stringKey));
            String tooltipMacro;

            // The macro source depends on the entity type. A Link uses its link symbol, falling
            // back to the "defaultLink" entry. A CloudMember uses its symbol. A GraphicElement
            // uses its own tooltip content and falls back to its cloud member's symbol. Any other
            // type yields "".
            if (element instanceof Link) {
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
                tooltipMacro = ((GraphicElement) element).getTooltipContent();
                if (tooltipMacro == null || tooltipMacro.isEmpty()) {
                    CloudElement cloudElement = ((GraphicElement) element).getCloudElement();
                    // If the graphic element has no content and no cloud member symbol,
                    // tooltipMacro stays empty or null and is still passed to getMacroDisplayText.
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

            // For a symbol such as "arcs,<key1>,<key2>", the bare "arcs" token is skipped and
            // every other token is parsed as an arc key. Each arc's cloud element is cast to Link,
            // so every listed arc has to belong to a link.
            String[] rawArcs = symbol.split(",");
            tooltip = "";

            for (String arcString : rawArcs) {
                if (arcString.equals("arcs")) {
                    continue;
                }
                Key arcKey = Key.fromString(arcString);
                Arc arc = (Arc) findEntity(arcKey);
                Link link = (Link) arc.getCloudElement();
                // Rows are added at level 0 using the link's own first and last interfaces.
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
            // An unknown symbol name gets a second try by exact name in the full symbol map. If
            // both fail, tooltipContent stays null and is still passed to the macro expansion.
            Symbol apiSymbol = symbolManager.getSymbolFrom(symbol);

            if (apiSymbol == null) {
                apiSymbol = (Symbol) symbolManager.getAllSymbols().get(symbol);
            }
            if (apiSymbol != null) {
                tooltipContent = apiSymbol.getTooltip();
            } else {
                log.debug("no symbol found for " + symbol);
            }
            // For a placement, macros are expanded against the placed item, not against the
            // placement.
            if (element instanceof VfdItemPlacement) {
                tooltip = displayPropertyManager.getMacroDisplayText(((VfdItemPlacement) element).getItem(), tooltipContent, textFormat);
            } else {
                tooltip = displayPropertyManager.getMacroDisplayText(element, tooltipContent, textFormat);
            }
        }

        log.debug("returning tooltipcontent: " + tooltipContent);
        if (tooltip != null) {
            return tooltip;
        } else {
            return "";
        }
    }


}
