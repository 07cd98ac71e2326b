package com.dalvevan.vnd;
import com.dalvevan.api.util.NamedComparator;
import com.dalvevan.api.vnd.EntityFilter;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.Rule;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.graphic.GraphicElement;
import com.dalvevan.vnd.entity.graphic.Icon;
import com.dalvevan.vnd.entity.graphic.IconFacadeLocal;
import com.dalvevan.vnd.entity.graphic.Layout;
import com.dalvevan.vnd.entity.graphic.Text;
import com.dalvevan.vnd.entity.graphic.TextFacadeLocal;
import com.dalvevan.vnd.entity.network.Bus;
import com.dalvevan.vnd.entity.network.BusFacadeLocal;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.CapabilityFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.entity.network.Protocol;
import com.dalvevan.vnd.entity.network.ProtocolFacadeLocal;
import com.dalvevan.vnd.entity.network.Site;
import com.dalvevan.vnd.entity.network.SiteFacadeLocal;
import com.dalvevan.vnd.entity.network.Tie;
import com.dalvevan.vnd.entity.report.Report;
import com.dalvevan.vnd.entity.report.ReportFacadeLocal;
import com.dalvevan.vnd.entity.rule.AbstractBoundRule;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class ElementDesignerBean implements ElementDesignerLocal {

    private static final Logger log = Logger.getLogger(ElementDesignerBean.class);


    @EJB
    private PluginRegistryLocal pluginRegistry;

    @EJB
    CloudFacadeLocal cloudFacade;

    @EJB
    NodeFacadeLocal nodeFacade;
    @EJB
    SiteFacadeLocal siteFacade;

    @EJB
    CapabilityFacadeLocal capabilityFacade;

    @EJB
    IconFacadeLocal iconFacade;

    @EJB
    TextFacadeLocal textFacade;

    @EJB
    ProtocolFacadeLocal protocolFacade;

    @EJB
    private BusFacadeLocal busFacade;

    @EJB
    private VinnyLocal vinny;

    @EJB
    DataResourceLocal dataResourceBean;

    @EJB
    ReportFacadeLocal reportFacade;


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
        // The parent interface takes priority over the node. Null is returned when neither exists
        // or the key is not an interface.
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
            // The sub-interfaces are copied so that the sort below reorders only this list, never
            // the entity's own collection.
            ifs = new ArrayList<>(((NetworkInterface)ent).getSubInterfaces());
        }
        
        if (ifs == null)
            return new ArrayList<>();

        // sort the interfaces -- make sure the list is consistent
        Collections.sort(ifs, new Comparator<NetworkInterface>() {
            // Order is by interface number, then by name ignoring case, so repeated calls return
            // the same order.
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
            // The filter is applied after sorting, so the accepted entries keep the sorted order.
            // A null filter accepts everything.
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
                // Here "unused" means the interface has no links. On a node, only top-level
                // interfaces (those with no parent) are considered.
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
        // The list is a copy of the node's interfaces. Each link is touched so that it is loaded
        // before the list leaves this bean.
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
        // The link name is read only to force loading. A missing or non-interface key gives null.
        if (l != null)
            l.getName(); // ensure an eager read
        return l;
    }


    /**
     * Get the current entity from the plugin registry by its key.
     */
    @Override
    public Keyed refreshEntity(Keyed entity) {
        // Returns whatever the registry currently holds for the entity's key. The passed object
        // itself is not updated.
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
        // Returns null when the cloud is not found, otherwise a copy of its bound rules with each
        // one touched so it is loaded.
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
        // The cast assumes the rule creates an AbstractBoundRule. Any other result fails with a
        // ClassCastException.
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
        AbstractBoundRule abr = (AbstractBoundRule)pluginRegistry.findEntity(abrKey);
        if (abr == null) {
            log.warn("removeBoundRuleFromCloud: AbstractBoundRule not found for key " + abrKey);
            return;
        }
        // The cloud is compared by reference, so the rule is only removed when both lookups yield
        // the same instance. A rule attached to another cloud is left untouched.
        if (abr.getCloud() != c) {
            log.debug("removeBoundRuleFromCloud: AbstractBoundRule " + abr + " is not attached to cloud " + c);
            return;
        }
        // The rule is detached from both sides and every layout of the cloud is flagged as changed
        // before the rule entity itself is deleted.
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
        // The target, and the value when it is Keyed, are fetched again from the registry, so the
        // setter acts on the registry's current instances rather than on the objects passed in.
        // Non-Keyed values and null are passed to the setter as given.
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
        // Percent and underscore are escaped with a backslash before the user wildcards are
        // converted, so literal characters survive. The order matters: escaping after the
        // conversion would also escape the % and _ produced from * and ?. For example, "a_b*"
        // becomes "a\_b%".
        String newPattern = pattern;
        newPattern = newPattern.replace("%", "\\%");
        newPattern = newPattern.replace("_", "\\_");
        // The trailing % is appended only when the pattern does not already end in *, so "eth"
        // becomes "eth%" while "eth*" becomes "eth%" rather than "eth%%".
        if (addFinalWildcard && !newPattern.endsWith("*"))  newPattern += "%";
        newPattern = newPattern.replace('*', '%');
        newPattern = newPattern.replace('?', '_');
        return newPattern;
    }


    @Override
    public List<NamedKey> findCloudsByName(String name, int maxItems,
            boolean convertWC, boolean ignoreCase) {
        if (convertWC)
            name = convertWildcards(name, true);
        List<Cloud> clouds = cloudFacade.findByName(name, maxItems, ignoreCase);
        if (clouds == null || clouds.isEmpty())
            return new ArrayList<>();

        // Results are sorted with NamedComparator before conversion. A null or empty result gives
        // a new empty list.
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
        // Unlike the cloud and site searches, nodes are returned in the order the facade gives
        // them.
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
        // Returns 0 for a missing key or a key that is not a Site.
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
        // Null means the key is not an interface. An empty list means the interface has no linked
        // remote nodes.
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null || !(ent instanceof NetworkInterface))
            return null;
        NetworkInterface nif = (NetworkInterface)ent;
        List<IntfLinkSummary> list = new ArrayList<>();
        // find all links
        for (Tie tie : nif.getTies()) {
            Link link = tie.getLink();
            if (link == null) continue;
            // The set of seen nodes is rebuilt for every tie. Each link therefore reports each
            // remote node at most once, using the first of its interfaces met, while the same node
            // can still appear again under a different link.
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
    public boolean isInterfaceAvaliableForTunnelTie(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null || !(ent instanceof NetworkInterface))
            return false;
        NetworkInterface nif = (NetworkInterface)ent;

        boolean available = false;

        // first check if there is any tie
        Set<Tie> ties =  nif.getTies();

        // An interface with no ties is always available. Otherwise it is enough for one tie to be
        // a tunnel tie with no link yet, or a non-tunnel tie whose bus is missing or holds this
        // tie alone (size 1).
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
    public boolean isInterfaceAvaliableForNonTunnelTie(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null || !(ent instanceof NetworkInterface))
            return false;
        NetworkInterface nif = (NetworkInterface)ent;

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
            // This mirrors the tunnel check with the roles swapped: a non-tunnel tie without a
            // link, or a tunnel tie alone on its bus or with no bus.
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
        // One entry is produced per tie, so the list length equals the number of ties.
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null || !(ent instanceof NetworkInterface))
            return null;
        NetworkInterface nif = (NetworkInterface)ent;
        List<TaggedInterfaceKey> list = new ArrayList<>();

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
        // Bus names are returned, not keys. A missing or non-Node key gives an empty list.
        if (ent != null && (ent instanceof Node)) {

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
            Bus bus = busFacade.findByNodeAndName((Node)ent, busName);

            // An unknown bus name gives an empty list, the same as a key that is not a Node.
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
        capabilityFacade.findOrCreate(name);
    }


    @Override
    public void deleteCapability(String name) {
        // let's first find it
        List<Capability> list;
        // The lookup is case-sensitive and limited to one result, so only the first exact match is
        // deleted. An unknown name does nothing.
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
        List<Capability> list=capabilityFacade.findByName(name, 1, false);
        if (list==null || list.isEmpty()) return false;
        // A capability counts as in use when any cloud element refers to it. An unknown name
        // counts as not in use.
        return !list.get(0).getCloudElements().isEmpty();
    }


    /**
     * Check whether the named protocol carries other protocols. Returns
     * true if the protocol can't be found.
     */
    @Override
    public boolean isProtocolCarriedBy(String name) {
        // A protocol that cannot be found counts as carrying others (true). Only a found protocol
        // with a null or empty carries set returns false.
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
        Keyed ent = pluginRegistry.findEntity(key);
        // Only Icon and Text have descriptions. Any other type, or a missing key, gives null.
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
            // Keys that do not resolve to a GraphicElement are skipped silently. An element
            // without a layout is unpinned without flagging any layout.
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
        // Each report is touched so that its fields are loaded before the list is returned.
        for (Report r : list) {
            r.getName(); // force instantiation of all fields
        }
        return list;
    }

    @Override
    public Key createUserReport(String reportName, File zipFile,
            String reportFile, String criteria) {
        Report report = reportFacade.create();
        String resName = zipFile.getName();
        if (resName.endsWith(".zip") || resName.endsWith(".ZIP"))
            resName = resName.substring(0, resName.length() - 4);
        // The report row is created first because its id makes the resource path unique. For
        // example, "net.zip" with id 42 gives "reports/user/net.42.zip". Only ".zip" or ".ZIP" is
        // stripped, so "net.Zip" gives "net.Zip.42.zip".
        String resPath = "reports/user/" + resName + "." + report.getId() + ".zip";
        report.setName(reportName);
        report.setResourceName(resPath);
        report.setReportFileName(reportFile);
        report.setCriteria(criteria);
        // If the zip cannot be stored, the report just created is deleted again and null is
        // returned, so no report is left pointing at a missing resource.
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
        Keyed e = pluginRegistry.findEntity(cloudKey);
        // Null signals a missing or non-Cloud key, as distinct from an empty list for a cloud with
        // no matching members.
        if (e == null || !(e instanceof Cloud))
            return null;
        Cloud c = (Cloud)e;

        // get the rule-based members from the cloud facade
        Set<CloudMember> set = cloudFacade.getRuleBasedCloudMembers(c, null);
        // Only rule-based members are listed, as computed by the cloud facade, with the filter
        // applied to each one.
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
        Keyed e = pluginRegistry.findEntity(key);
        if (e == null || !(e instanceof CloudMember))
            return null;
        CloudMember ce = (CloudMember)e;

        // get clouds
        Set<Cloud> set = ce.getClouds();
        // This lists every cloud recorded on the element itself, while the method below asks the
        // facade for the rule-based clouds only.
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

}
