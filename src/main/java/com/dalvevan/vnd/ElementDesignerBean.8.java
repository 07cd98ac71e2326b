package com.dalvevan.vnd;

import com.dalvevan.api.util.AlphaNumericComparator;
import com.dalvevan.api.util.NamedComparator;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vnd.circuit.CircuitLogicLocal;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.cloud.CloudMemberFacadeLocal;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.Icon;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.graphic.Text;
import com.dalvevan.vnd.entity.network.Circuit;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.entity.network.Tie;
import com.dalvevan.vnd.entity.network.TieFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class ElementDesignerBean implements ElementDesignerLocal {

    private static final Logger log = Logger.getLogger(ElementDesignerBean.class);

    @EJB private PluginRegistryLocal pluginRegistry;
    
    @EJB CloudFacadeLocal cloudFacade;
    @EJB CloudMemberFacadeLocal cloudMemberFacade;
    @EJB NodeFacadeLocal nodeFacade;
    @EJB LayoutUpdaterLocal layoutUpdater;
    @EJB private TieFacadeLocal tieFacade;
    @EJB private VinnyLocal vinny;

    // Appends a tooltip table row for the link, then recursively rows for the links it carries
    private void addTTLinkRow(Link link, int indent, StringBuilder sb, Key viewKey,
            NetworkInterface aInterface, NetworkInterface zInterface) {
        String selkeys = null;
        List<String> selKeysList = null;
        // Selection keys are looked up only within a view. Without one, the row gets no hover
        // highlighting.
        if (viewKey != null) {
            log.debug("addTTLinkRow: link = " + link.toString());
            selKeysList = getLinkSelectionKeysInView(link.getKey(), viewKey);
        }
        if (selKeysList != null) {
            // Builds a JavaScript array literal with a trailing comma, for example ['a','b',].
            StringBuilder keys = new StringBuilder("[");
            for (String s : selKeysList)
                keys.append("'").append(s).append("',");
            keys.append("]");
            selkeys = keys.toString();
        }
        // Left padding grows 10px per nesting level, less 6px for the arrow image's width and
        // margin. For example, indent 0 gives 0px, 1 gives 4px and 2 gives 14px.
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
        // The link name is escaped for HTML, with & first so the entities added after it are not
        // escaped again. A null name renders as the text "null".
        sb.append(String.valueOf(link.getName()).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"));
        sb.append(" link ");
        sb.append("</td>");
        sb.append("</tr>");

        Set<Link> linksSet = new HashSet<Link>();
        // A link with exactly two ties lists everything it carries. Otherwise only sublinks on the
        // ties at the given interfaces count. The set collapses links carried more than once.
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
        // HashSet order is arbitrary, so child rows are sorted by name to keep the tooltip order
        // the same between calls.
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
        // A circuit with no usable parent cloud gets its diagram cloud populated, and that cloud
        // is used as the parent.
        if (ent instanceof Circuit && parentCloud == null) {
            long parentCloudId = circuitLogic.populateDiagramCloudForCircuit(ent.getKey().getId());
            parentCloud = cloudFacade.find(parentCloudId);
        }
        // A link resolves to its first node; a link with no nodes has no containing cloud.
        if (ent instanceof Link) {
            List<Node> nodes = ((Link)ent).getNodes();
            if (nodes.isEmpty())
                return null;
            ent = nodes.get(0);
        }
        if (ent instanceof CloudMember) {
            // Rule-based membership in the given parent cloud wins. Otherwise the first cloud in
            // the member's set is used, whose order the set decides.
            if (parentCloud != null && cloudFacade.getRuleBasedCloudMembers(parentCloud, null).contains((CloudMember)ent))
                return parentCloud.getKey();
            Set<Cloud> clouds = ((CloudMember)ent).getClouds();
            return clouds.iterator().next().getKey();
        }
        // An interface resolves to its node's key, not to a cloud.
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
        // A null or empty cloud key clears the primary cloud.
        if (cloudKey == null || cloudKey.isEmpty())
            cm.withPrimary(null);
        else {
            // cloudKey must name a Cloud; any other entity fails the cast.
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
        Cloud oldCloud = (Cloud)pluginRegistry.findEntity(currentCloudKey);
        Key newCloudKey = createCloud(currentCloudKey, null);
        Cloud newCloud = (Cloud)pluginRegistry.findEntity(newCloudKey);
        // Places the new cloud inside the current one before any elements are moved into it.
        addElementToCloud(newCloudKey, currentCloudKey);
        double x = 0;
        double y = 0;
        int count = 0;
        Layout layout = null;
        
        for (Key key : elements) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent instanceof GraphicElement) {
                GraphicElement ge = (GraphicElement)ent;
                // && binds tighter than ||, so Text is always skipped but an Icon only when it is
                // an off-page symbol. Skipped graphics neither move nor affect the placement
                // average.
                if (ge instanceof Text || ge instanceof Icon && ((Icon)ge).isOffPageSymbol())
                    continue;
                // The new cloud's graphics go into the layout of the last graphic counted.
                layout = ge.getLayout();
                
                // Absolute positions are summed and averaged below. For example, graphics at
                // (10,20) and (30,40) place the new cloud at (20,30).
                x += ge.getAbsoluteX();
                y += ge.getAbsoluteY();
                count++;
                ent = ge.getCloudElement();
            }
            // Only clouds and nodes are moved; other cloud elements in the selection are ignored.
            if (ent instanceof Cloud || ent instanceof Node) {
                CloudMember member = (CloudMember)ent;
                // The primary cloud is moved only when it is unset or is the cloud being left, so
                // a primary pointing elsewhere is kept.
                if (member.getPrimaryCloud() == null || member.getPrimaryCloud() == oldCloud) {
                    member.withPrimary(newCloud);
                }
                // Membership is stored on both sides, so each removal and addition updates the
                // member and the cloud together.
                if (oldCloud.getCloudMembers().contains(member)) {
                    member.removeFromClouds(oldCloud);
                    oldCloud.removeFromCloudMembers(member);
                }
                member.addToClouds(newCloud);
                newCloud.addToCloudMembers(member);
            }
        }
        
        // With no counted graphic, nothing is drawn for the new cloud, and dividing would give
        // NaN.
        if (count > 0) {
            x /= count;
            y /= count;
            
            layoutUpdater.addGraphicsForCloudMember(layout, newCloud, true, x, y);
        }
        
        return new NamedKey(newCloudKey, newCloud.getName());
    }

    @Override
    public void explodeSubCloud(Key sourceCloudKey, Key targetCloudKey) {
        Cloud sourceCloud = (Cloud)pluginRegistry.findEntity(sourceCloudKey);
        Cloud targetCloud = (Cloud)pluginRegistry.findEntity(targetCloudKey);
        for (CloudMember member : sourceCloud.getCloudMembers()) {
            // The target is skipped so it never becomes a member of itself.
            if (member == targetCloud)
                continue;
            
            if (member.getPrimaryCloud() == null || member.getPrimaryCloud() == sourceCloud) {
                member.withPrimary(targetCloud);
            }

            member.addToClouds(targetCloud);
            targetCloud.addToCloudMembers(member);
        }
        
        // Clouds that held the source now hold the target as well, so the target appears wherever
        // the source did.
        for (Cloud owner : sourceCloud.getClouds()) {
            if (owner == targetCloud)
                continue;
            
            owner.addToCloudMembers(targetCloud);
            targetCloud.addToClouds(owner);
        }
        
        // Runs last, after every member and owner of the source has been relinked to the target.
        vinny.whack(sourceCloud);
    }

    @Override
    public void expandSubCloud(Key sourceCloudKey, Key targetCloudKey) {
        Cloud sourceCloud = (Cloud)pluginRegistry.findEntity(sourceCloudKey);
        Cloud targetCloud = (Cloud)pluginRegistry.findEntity(targetCloudKey);
        // Unlike explode, the source cloud survives and keeps its members. The members are added
        // to the target, and the source is then detached from the target on both sides.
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
        // A null result from the facade becomes an empty list, while a key that is not a cloud
        // gives null.
        if (clouds == null)
            return new ArrayList<NamedKey>(0);
        
        List<NamedKey> keys = new ArrayList<NamedKey>(clouds.size());
        for (Cloud c : clouds)
            keys.add(new NamedKey(c.getKey(), c.getName()));
        
        Collections.sort(keys, new Comparator<NamedKey>() {
            @Override
            public int compare(NamedKey k1, NamedKey k2) {
                // Names are compared ignoring case, and ties fall back to the id so clouds with
                // equal names keep a fixed order.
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
            // The target cloud is skipped if it appears in its own list of subclouds.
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

    /////////////////////////////////////
    //
    // element cloning
    //
    /////////////////////////////////////

    @EJB private VndClonerLocal vndCloner;

    @Override
    public void cloneElements(Collection<Key> sourceKeys,
            Key targetCloudKey, VndClonerLocal.CloneMode cloudCloneMode) {
        Cloud targetCloud = (Cloud)pluginRegistry.findEntity(targetCloudKey);
        List<CloudMember> sources = new ArrayList<CloudMember>(sourceKeys.size());
        for (Key key : sourceKeys) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent instanceof GraphicElement)
                ent = ((GraphicElement)ent).getCloudElement();
            // Keys that resolve to no cloud member are dropped without notice.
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
        // The TreeSet sorts with the alphanumeric comparator and drops names it considers equal,
        // so standard types already in use appear once.
        Set<String> set = new TreeSet<String>(new AlphaNumericComparator());
        set.addAll(nodeFacade.findAllNodeTypes());
        if (addStandard)
            for (String t : standardNodeTypes)
                set.add(t);
        return new ArrayList<String>(set);
    }

    @Override
    public String getDefaultTag(Key interfaceKey) {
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
        // A null itemKeys passes null node and cloud sets on. A non-null but empty one passes
        // empty sets.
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
        Set<Pair<NamedKey, NamedKey>> keyPairs = new HashSet<Pair<NamedKey, NamedKey>>(pathPairs.size());
        for (Pair<CloudMember, CloudMember> cmPair : pathPairs) {
            Pair<NamedKey, NamedKey> keyPair = new Pair<NamedKey, NamedKey>(getNamedKey(cmPair.getA()),
                    getNamedKey(cmPair.getB()));
            keyPairs.add(keyPair);
        }
        return keyPairs;
    }

    private NamedKey getNamedKey(CloudMember member) {
        // A null member maps to a null key, so pairs with one open end keep that end as null.
        if (member == null)
            return null;
        return new NamedKey(member.getKey(), member.getName());
    }

    @Override
    public Set<Pair<CloudMember, CloudMember>> findCloudMemberPairsOnLinkPaths(Link link, Set<CloudMember> members) {
        // Here a null members set yields empty sets, never null ones.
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

    @EJB private CircuitLogicLocal circuitLogic;

    @Override
    public Set<Link> findBottomLinks(Key linkKey) {
        Keyed ent = pluginRegistry.findEntity(linkKey);
        if (ent instanceof GraphicElement)
            ent = ((GraphicElement)ent).getCloudElement();
        if (!(ent instanceof Link))
            return null;
        Link link = (Link)ent;
        return link.getBottomLinks();
    }


    /**
     * Renders the set as [a,b,c] using each member's toString. A null set gives the text "null".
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
    
}
