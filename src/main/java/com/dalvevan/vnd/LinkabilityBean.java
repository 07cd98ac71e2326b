/*
 * Decides whether two cloud elements (network interfaces, nodes or clouds) may be linked and
 * builds the link between them. For a node it adds a new interface; for a cloud it adds a new
 * Router node with one interface. It then attaches ties, joins matching tunnel ties and gives
 * MultiPoint server and client roles to the two ends. It also splits links through a node, clones
 * links with their paths and sublinks, checks interface bandwidth and adds link paths. Most public
 * operations come in pairs: one passes its arguments by method name to
 * apiManager.invokeInterceptorsFor and rethrows a LinkingException found as the cause of a
 * RuntimeException, while the overload taking an InterceptorChain holds this bean's own logic. The
 * injected facades and APIs are the only state the methods share, apart from the interface map
 * that one splitLinks call passes to each of its splits.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.vnd.CopyPropertiesForSplit;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.cloudelement.InternalConnectivityApiLocal;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;
import com.dalvevan.api.vnd.dto.network.DetachedTie;
import com.dalvevan.api.vnd.exception.LinkingException;
import com.dalvevan.api.vnd.reference.network.IfConnectionBehavior;
import com.dalvevan.mixin.MixinManager;
import com.dalvevan.security.SecurityCommands;
import com.dalvevan.security.SecurityLogicLocal;
import com.dalvevan.security.entity.Classification;
import com.dalvevan.security.entity.SecurityObject;
import com.dalvevan.vnd.apimanagement.ApiManagerLocal;
import com.dalvevan.vnd.apimanagement.InterceptorChain;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.Property;
import com.dalvevan.vnd.entity.cloud.PropertyFacadeLocal;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.cloud.TemplateFacadeLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.entity.network.Bandwidth;
import com.dalvevan.vnd.entity.network.Bus;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.CapabilityFacadeLocal;
import com.dalvevan.vnd.entity.network.Circuit;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkFacadeLocal;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.LinkPathFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.entity.network.ProtocolFacadeLocal;
import com.dalvevan.vnd.entity.network.Sublink;
import com.dalvevan.vnd.entity.network.SublinkFacadeLocal;
import com.dalvevan.vnd.entity.network.Tie;
import com.dalvevan.vnd.entity.network.TieFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * This bean defines the policy for linking between two cloud elements and also creates the appropriate tie or interfaces.
 */

@Stateless
@SuppressWarnings("unused")
public class LinkabilityBean implements LinkabilityLocal {

    private final static Logger log = Logger.getLogger(LinkabilityBean.class);

    @EJB
    private NodeFacadeLocal nodeFacade;

    @EJB
    private NetworkInterfaceFacadeLocal networkInterfaceFacade;

    @EJB
    private TemplateFacadeLocal templateFacade;

    @EJB
    private PropertyFacadeLocal propertyFacade;

    @EJB
    private ProtocolFacadeLocal protocolFacade;

    @EJB
    private CapabilityFacadeLocal capabilityFacade;

    /**
     * Used only to dispose of the replaced Link in splitALink and the replaced Sublink in
     * splitSublink, through whack.
     */
    @EJB
    private VinnyLocal vinny;

    @EJB
    private LinkFacadeLocal linkFacade;

    @EJB
    private TieFacadeLocal tieFacade;

    @EJB
    private SublinkFacadeLocal sublinkFacade;

    @EJB
    private LinkPathFacadeLocal linkPathFacade;  
    
    /**
     * Most public methods without an InterceptorChain parameter hand their arguments to this
     * manager under their own method name instead of doing the work themselves.
     */
    @EJB
    private ApiManagerLocal apiManager;

    /**
     * Looked up only by getSplitter, which asks it for the entity facade registered for an
     * entity's class.
     */
    @EJB
    private PluginRegistryLocal pluginRegistry;

    /**
     * Joins tunnel ties to new link ties in connectWithLink, ungroups single-tie buses, and
     * creates and fills the bus groups made by rebusAfterSplit.
     */
    @EJB
    private InternalConnectivityApiLocal internalConnectivityApi;

    /**
     * Turns a link tag into its protocol name and tells whether that protocol supports VLANs,
     * which decides the VLAN flag on new interfaces.
     */
    @EJB
    private LinkTagFactoryApiLocal linkTagFactoryApi;
    
    /**
     * Used only by cloneLink, to copy all mixin data from the original link onto its clone.
     */
    @EJB
    private MixinManager mixinManager;

    /**
     * Applies classification sets to new interfaces, nodes and links, and copies classifications
     * from source to target during splits.
     */
    @EJB
    private SecurityLogicLocal securityLogic;    

    public static final String DEFAULT_LINK_PROTOCOL = "Ethernet";
    public static final String DEFAULT_LINK_BANDWIDTH = "100Mbps";
    public static final String DEFAULT_LINK_OVERSUBSCRIPTION = "100%";

    /**
     * Used both as the template name looked up and as the node type set on the node that
     * createInterfaceForConnectToCloud makes inside a cloud.
     */
    public static final String DEFAULT_SUBCLOUD_NODE_TYPE = "Router";

    /**
     * Tells splitALink whether rebusAfterSplit should group the two new ties on the splitting node
     * into a bus. splitLink always passes NO_BUS; only direct callers of splitALink can ask for
     * ADD_BUS.
     */
    public static enum AddBusBehavior {
        ADD_BUS,
        NO_BUS
    }

    /**
     * Passes the call by name to the API manager. A LinkingException that arrives wrapped as the
     * cause of a RuntimeException is unwrapped and rethrown as the checked exception; any other
     * runtime exception is rethrown unchanged.
     */
    @Override
    public Link connect(long bandwidth, double oversubscription, String linkTag, CloudElement aElement, CloudElement zElement, boolean doChecks) throws LinkingException {
        try {
            return (Link)apiManager.invokeInterceptorsFor(this, "connect", bandwidth, oversubscription, linkTag, aElement, zElement, doChecks);
        } catch (RuntimeException rte) {
            if (rte.getCause() != null && rte.getCause() instanceof LinkingException) {
                log.error( "Got Linking Exception in connect");
                throw (LinkingException)rte.getCause();
            }
            throw rte;
        }
    }

    /**
     * Same wrapping as connect, but for a Link the caller already holds, so the caller chooses the
     * Link instance (for example a Circuit) that the ties will be attached to.
     */
    @Override
    public Link connectWithLink(Link link, long bandwidth, double oversubscription, String linkTag, CloudElement aElement, CloudElement zElement, boolean doChecks) throws LinkingException {
        try {
            return (Link)apiManager.invokeInterceptorsFor(this, "connectWithLink", link, bandwidth, oversubscription, linkTag, aElement, zElement, doChecks);
        } catch (RuntimeException rte) {
            if (rte.getCause() != null && rte.getCause() instanceof LinkingException) {
                log.error( "Got Linking Exception in connect");
                throw (LinkingException)rte.getCause();
            }
            throw rte;
        }
    }

    /**
     * Creates a fresh Link and calls the chain overload of connectWithLink directly, so that step
     * does not go through the API manager a second time.
     */
    @Override
    public Link connect(long bandwidth, double oversubscription, String linkTag, CloudElement aElement, CloudElement zElement, boolean doChecks, InterceptorChain chain) throws LinkingException {
        Link link = linkFacade.create();
        return connectWithLink(link, bandwidth, oversubscription, linkTag, aElement, zElement, doChecks, chain);
    }

    /**
     * Builds the link in a fixed order: optional checks, bandwidth checks on existing interfaces,
     * new interfaces for node or cloud ends, classifications, one tie per end at positions 0 and
     * 1, tunnel joining, and MultiPoint role defaults. The a end is resolved before the z end, so
     * a new z interface receives the a interface as otherInterface, while a new a interface
     * receives zInterface only if zElement was itself an interface.
     */
    @Override
    public Link connectWithLink(Link link, long bandwidth, double oversubscription, String linkTag, CloudElement aElement, CloudElement zElement, boolean doChecks, InterceptorChain chain) throws LinkingException {
        // Stays null unless a JSF request with an HttpSession is in progress, and every
        // setClassifications call below is skipped while it is null.
        Set<Classification> c12ns = null;

        // if we're in the browser pick up any default classifications to apply
        try {
            // getSession(true) can create a session. Any exception in this block is swallowed, so
            // linking works outside a browser request, just without default classifications.
            if (FacesContext.getCurrentInstance() != null) {
                Object session = FacesContext.getCurrentInstance()
                    .getExternalContext()
                    .getSession(true);
                if (session != null && (session instanceof HttpSession)) {
                    List<String> names = SecurityCommands.getDefaultClassificationNames((HttpSession) session);
                    c12ns = securityLogic.findOrCreateClassifications(names);
                }
            }
        } catch (Exception ex) {/* oh, well */}

        // With doChecks false, canConnect is skipped, but the cumulative bandwidth check for
        // interface ends and the lifecycle check inside createInterfaceForConnectToNode still run.
        if (doChecks) {
            // check if we want to allow linking at all.
            canConnect(linkTag, bandwidth, aElement, zElement);
        }

        // Mark the interfaces as being used for linking.
        NetworkInterface aInterface = null;
        NetworkInterface zInterface = null;

        // An existing interface end is used as is. Its cumulative check only rejects anything when
        // the link is a Circuit (see checkCumulativeLinkBandwidthOnInterface).
        if (aElement instanceof NetworkInterface) {
            aInterface = (NetworkInterface) aElement;

            // Check if bandwidth > if terminating.
            checkCumulativeLinkBandwidthOnInterface(link, bandwidth, aInterface);
        }
        if (zElement instanceof NetworkInterface) {
            zInterface = (NetworkInterface) zElement;
            // Check if bandwidth > if terminating.
            checkCumulativeLinkBandwidthOnInterface(link, bandwidth, zInterface);
        }

        // A node end gets a newly created interface, sized to the requested bandwidth. An element
        // that is neither an interface, node nor cloud leaves its interface null here.
        if (aElement instanceof Node) {
            // Make sure node is in compatible lifecycle state
            aInterface = createInterfaceForConnectToNode(linkTag, bandwidth, (Node)aElement, zInterface);
            if (c12ns != null) {
                securityLogic.setClassifications(aInterface, c12ns);
            }
        } else if (aElement instanceof Cloud) {
            // A cloud end gets a new Router node inside the cloud with one interface. The
            // classifications go on both that interface and its node, because both are new.
            aInterface = createInterfaceForConnectToCloud(linkTag, bandwidth, (Cloud)aElement, zInterface);
            if (c12ns != null) {
                securityLogic.setClassifications(aInterface, c12ns);
                securityLogic.setClassifications(aInterface.getNode(), c12ns);
            }
        }

        // Mirrors the a-side handling. Because aInterface is already resolved at this point, it is
        // passed as the other end.
        if (zElement instanceof Node) {
            // Make sure node is in compatible lifecycle state 
            zInterface = createInterfaceForConnectToNode(linkTag, bandwidth, (Node)zElement, aInterface);
            if (c12ns != null) {
                securityLogic.setClassifications(zInterface, c12ns);
            }
        } else if (zElement instanceof Cloud) {
            zInterface = createInterfaceForConnectToCloud(linkTag, bandwidth, (Cloud)zElement, aInterface);
            if (c12ns != null) {
                securityLogic.setClassifications(zInterface, c12ns);
                securityLogic.setClassifications(zInterface.getNode(), c12ns);
            }
        }

        // Both interfaces must be non-null from here on, since ties are looked up or created for
        // each of them.
        log.debug("createLink: " + aInterface + " to " + zInterface);
        
        if (c12ns != null) {
            securityLogic.setClassifications(link, c12ns);
        }
        // Reuse an unlinked tie with the same tag on the interface, if any.
        Tie aTie = tieFacade.findUnlinkedOrCreateForInterfaceAndTag(aInterface, linkTag);

        // Set bandwidth on the tie.
        aTie.with(bandwidth, bandwidth, oversubscription).with(link, 0);

        // connect to bus or remove from existing bus
        for (Tie t : aInterface.getTies()) {
            // Looks for an existing tunnel tie with the same tag that is either outside any bus or
            // the only tie in its bus. The first such tie is connected to the new tie, and its
            // one-tie bus is ungrouped on the node first. Example: a tunnel tie tagged with
            // linkTag sitting alone in bus "B" causes unGroup(node, "B") and then connect(t,
            // aTie).
            Bus bus = t.getBus();
            if (t.isTunnel() && linkTag.equals(t.getTag())
                    && (bus==null||(bus.getTies().size()==1))) {
                if (bus != null) {
                    internalConnectivityApi.unGroup(aInterface.getNode(), bus.getName());
                }
                internalConnectivityApi.connect(new DetachedTie[] {t, aTie});
                break;
            }
        }

        // The z tie takes position 1 on the link, as the a tie took position 0. Bandwidth is set
        // the same in both directions, with the given oversubscription.
        Tie zTie = tieFacade.findUnlinkedOrCreateForInterfaceAndTag(zInterface, linkTag);
        zTie.with(bandwidth, bandwidth, oversubscription).with(link, 1);

        // Same tunnel-joining rule as on the a side, applied to the z interface's ties.
        for (Tie t : zInterface.getTies()) {
            Bus bus = t.getBus();
            if (t.isTunnel() && linkTag.equals(t.getTag()) 
                    && (bus==null||(bus.getTies().size()==1))) {
                if (bus != null) {
                    internalConnectivityApi.unGroup(zInterface.getNode(), bus.getName());
                }
                internalConnectivityApi.connect(new DetachedTie[] {t, zTie});
                break;
            }
        }

        // MultiPoint role defaults depend only on the protocol derived from the link tag, not on
        // the tag itself.
        String protocol = linkTagFactoryApi.getProtocolFromTag(linkTag);

        // default MultiPoint behaviour: try default roles for established link 
        if (protocolFacade.isProtocolMultiPoint(protocol)) {

            // findOrCreate makes these two role capabilities on first use, so later lookups by the
            // same names return the shared instances.
            Capability server = capabilityFacade.findOrCreate("MultiPoint-server");
            Capability client = capabilityFacade.findOrCreate("MultiPoint-client");

            NetworkInterface if1 = link.getFirstInterface();
            NetworkInterface if2 = link.getLastInterface();

            // When exactly one end already has a role, the other end gets the opposite one.
            // Example: if1 is a server and if2 has no role, so if2 becomes a client. When neither
            // end has a role, nothing is assigned and postProcessingRequired will return true.
            if (if1.getCapabilities().contains(client) || if1.getCapabilities().contains(server)) {
                // if1 has already a MultiPoint Role
                // Does if2 already have a MultiPoint Role ? 
                if (!if2.getCapabilities().contains(client) && !if2.getCapabilities().contains(server)) {
                    if (if1.getCapabilities().contains(server)) {
                        if2.addToCapabilities(client);
                    }
                    else {
                        if2.addToCapabilities(server);
                    }                    
                }
            } else if (if2.getCapabilities().contains(client) || if2.getCapabilities().contains(server)) {
                // if1 does not yet have a MultiPoint role
                if (if2.getCapabilities().contains(server)) {
                    // if1 has no role here, so it takes the role opposite to if2's. Server is
                    // tested first, so an if2 holding both roles makes if1 a client.
                    if1.addToCapabilities(client);
                } else if(if2.getCapabilities().contains(client)) {
                    if1.addToCapabilities(server);
                } 
            }
        }        
        return link;
    }

    /**
     * Returns true only for a MultiPoint protocol where at least one end holds neither the server
     * nor the client role. Callers can then choose an interface and pass it to postProcess.
     */
    @Override
    public boolean postProcessingRequired(Link link) {
        if (protocolFacade.isProtocolMultiPoint(link.getProtocol())) {
            Capability server = capabilityFacade.findOrCreate("MultiPoint-server");
            Capability client = capabilityFacade.findOrCreate("MultiPoint-client");            
            NetworkInterface if1 = link.getFirstInterface();
            if(!if1.getCapabilities().contains(client) && !if1.getCapabilities().contains(server)) {
                return true;
            }
            else {
                NetworkInterface if2 = link.getLastInterface();
                if (!if2.getCapabilities().contains(client) && !if2.getCapabilities().contains(server)) {
                    return true;
                }            
            }
        }
        return false;
    }

    /**
     * For a MultiPoint link, makes selectedInterface the server and the other end the client. If
     * selectedInterface matches neither end, the else branch makes if2 the server. Roles are only
     * added here, never removed.
     */
    @Override
    public void postProcess(Link link, NetworkInterface selectedInterface) {
        if (protocolFacade.isProtocolMultiPoint(link.getProtocol())) {
            Capability server = capabilityFacade.findOrCreate("MultiPoint-server");
            Capability client = capabilityFacade.findOrCreate("MultiPoint-client");
            NetworkInterface if1 = link.getFirstInterface();
            NetworkInterface if2 = link.getLastInterface();

            if (if1.equals(selectedInterface)) {
                if1.addToCapabilities(server);
                if2.addToCapabilities(client);
            } else {
                if2.addToCapabilities(server);
                if1.addToCapabilities(client);
            }
        }
    }

    /**
     * Passes the check by name to the API manager and rethrows a wrapped LinkingException as
     * checked, after logging its message.
     */
    @Override
    public void canConnect(String linkTag, long bandwidth, CloudElement aElement, CloudElement zElement) throws LinkingException {
        try {
            apiManager.invokeInterceptorsFor(this, "canConnect", linkTag, bandwidth, aElement, zElement);
        } catch (RuntimeException e) {
            Throwable cause = e.getCause();
            if (cause != null && cause instanceof LinkingException) {
                log.error( "canConnect fails with " + cause.getMessage());
                throw (LinkingException)cause;
            }
            throw e;
        }
    }

    /**
     * Checks each end according to its type, the a end fully before the z end, so the first
     * failure stops the check. An end of any other type raises a LinkingException naming that
     * entity.
     */
    @Override
    public void canConnect(String linkTag, long bandwidth, CloudElement aElement, CloudElement zElement, InterceptorChain chain) throws LinkingException {

        if (aElement instanceof NetworkInterface) {
            canConnectToInterface(linkTag, bandwidth, (NetworkInterface) aElement);
        } else if (aElement instanceof Node) {
            canConnectToNode(linkTag, (Node) aElement);
        } else if (aElement instanceof Cloud) {
            canConnectToCloud(linkTag, (Cloud) aElement);
        } else {
            String msg = "Cannot link to unsupported entity " + aElement.toString();
            log.error("canConnect: " + msg);
            throw new LinkingException(msg);
        }

        if (zElement instanceof NetworkInterface) {
            canConnectToInterface(linkTag, bandwidth, (NetworkInterface) zElement);
        } else if (zElement instanceof Node) {
            canConnectToNode(linkTag, (Node) zElement);
        } else if (zElement instanceof Cloud) {
            canConnectToCloud(linkTag, (Cloud) zElement);
        } else {
            String msg = "Cannot link to unsupported entity " + zElement.toString();
            log.error("canConnect: " + msg);
            throw new LinkingException(msg);
        }

        String protocol = linkTagFactoryApi.getProtocolFromTag(linkTag);        
        if (protocolFacade.isProtocolMultiPoint(protocol)) {
            // The client-pair rule is only checked when both ends are existing interfaces, because
            // nodes and clouds get fresh interfaces that have no roles yet.
            if (aElement instanceof NetworkInterface && zElement instanceof NetworkInterface) {            
                Capability server = capabilityFacade.findOrCreate("MultiPoint-server");
                Capability client = capabilityFacade.findOrCreate("MultiPoint-client");            
                NetworkInterface if1 = (NetworkInterface) aElement;
                NetworkInterface if2 = (NetworkInterface) zElement;    
                // Since & binds tighter than &&, this reads as (if1 client and not server) && (if2
                // client and not server): the link is rejected only when both ends are clients
                // without also being servers.
                if (if1.getCapabilities().contains(client)
                    & !if1.getCapabilities().contains(server)
                    && if2.getCapabilities().contains(client)
                    & !if2.getCapabilities().contains(server)) {                
                    String msg = "Cannot add multiPoint link between 2 multiPoint clients ";
                    log.error("canConnect: " + msg);
                    throw new LinkingException(msg);
                }             
            }
        }    
    }

    /**
     * Routed through the API manager by name. Unlike connect, this wrapper does not unwrap
     * exceptions.
     */
    @Override
    public void canConnectToCloud(String linkTag, Cloud cloud) throws LinkingException {
        apiManager.invokeInterceptorsFor(this, "canConnectToCloud", linkTag, cloud);
    }

    /**
     * This bean places no limits of its own on cloud ends; any restriction has to come from the
     * interceptors invoked for canConnectToCloud.
     */
    @Override
    public void canConnectToCloud(String linkTag, Cloud cloud, InterceptorChain chain) throws LinkingException {
    }

    /**
     * Routed through the API manager by name, without unwrapping exceptions.
     */
    @Override
    public void canConnectToInterface(String linkTag, long bandwidth, NetworkInterface networkInterface) throws LinkingException {
        apiManager.invokeInterceptorsFor(this, "canConnectToInterface", linkTag, bandwidth, networkInterface);
    }

    /**
     * Rejects the interface when its lifecycle state would not accept a new Sketch child, then
     * when its own bandwidth is below the requested link bandwidth. Example: an interface of 100
     * and a link of 1000 fail with a message built by Bandwidth.asString. Only this one link is
     * compared here; other links on the interface are not counted.
     */
    @Override
    public void canConnectToInterface(String linkTag, long bandwidth, NetworkInterface networkInterface, InterceptorChain chain) throws LinkingException {
        // Look for the interface to whether it can be linked.
        if (!containerStateAllowNewChildren(networkInterface.getLifeCycleState())) {
            String msg = "Interface cannot accept new connections because it is in the " + networkInterface.getLifeCycleState().getPrimaryStateName() + " state.";
            log.error("canConnectToInterface: " + msg);
            throw new LinkingException(msg);
        }
        
        Long interfaceBandwidth = networkInterface.getBandwidth();
        if(interfaceBandwidth < bandwidth) {
                String msg = String.format(
                    "Cannot add link with bandwidth = %s to interface with bandwidth = %s",
                    Bandwidth.asString(bandwidth),
                    Bandwidth.asString(interfaceBandwidth));
                throw new LinkingException(msg);
            }        
        }
    

    /**
     * Routed through the API manager by name, without unwrapping exceptions.
     */
    @Override
    public void canConnectToNode(String linkTag, Node node) throws LinkingException {
        apiManager.invokeInterceptorsFor(this, "canConnectToNode", linkTag, node);
    }

    /**
     * A node accepts a link only if its lifecycle state would accept a new Sketch child; see
     * containerStateAllowNewChildren.
     */
    @Override
    public void canConnectToNode(String linkTag, Node node, InterceptorChain chain) throws LinkingException {

        if (!containerStateAllowNewChildren(node.getLifeCycleState())) {
            String msg = "Node cannot accept new connections because it is in the " + node.getLifeCycleState().getPrimaryStateName() + " state.";
            log.error("canConnectToNode: " + msg);
            throw new LinkingException(msg);
        }
    }

    /**
     * Routed through the API manager by name, with the same LinkingException unwrapping as
     * connect.
     */
    @Override
    public NetworkInterface createInterfaceForConnectToCloud(String linkTag, long bandwidth, Cloud cloud, NetworkInterface otherInterface) throws LinkingException {
        try {
            return (NetworkInterface)apiManager.invokeInterceptorsFor(this, "createInterfaceForConnectToCloud", linkTag, bandwidth, cloud, otherInterface);
        } catch (RuntimeException rte) {
            if (rte.getCause() != null && rte.getCause() instanceof LinkingException) {
                log.error( "Got Linking Exception in createInterfaceForConnectToCloud");
                throw (LinkingException)rte.getCause();
            }
            throw rte;
        }
    }

    /**
     * Creates a node named with the "Router-$id" pattern inside the cloud, typed as the default
     * subcloud node type. It gets the general-category template and the Router template. If either
     * template asks for grouped interface connections, the node's IfConnectionBehavior becomes
     * CONNECTED. Finally one interface is added, numbered next on the node and sized to the link
     * bandwidth.
     */
    @Override
    public NetworkInterface createInterfaceForConnectToCloud(String linkTag, long bandwidth, Cloud cloud, NetworkInterface otherInterface, InterceptorChain chain) throws LinkingException {
        // For a subcloud, we create a new node to which we'll connect.
        Node node = (Node) nodeFacade.create().with(cloud, "Router-$id");

        // A set, so if both name lookups return the same template it is added to the node only
        // once.
        Set<Template> templatesForMe = new HashSet<>();
        Template t = templateFacade.findByName(PropertyConstants.CATEGORY_GENERAL);
        templatesForMe.add(t);
        t = templateFacade.findByName(DEFAULT_SUBCLOUD_NODE_TYPE);
        templatesForMe.add(t);
        node.setNodeType(DEFAULT_SUBCLOUD_NODE_TYPE);

        for (Template template : templatesForMe) {
            node.addToTemplates(template);
            template.addToCloudElements(node);
            // If this template dictates grouped Ifs then connect them as grouped
            if (template.isDefaultIFConnectionGrouped()) {
                node.setIfConnectionBehavior(IfConnectionBehavior.CONNECTED);
            }
        }

        String protocol = linkTagFactoryApi.getProtocolFromTag(linkTag);

        // The interface number comes from the node facade before the interface is created, so each
        // new interface on the node gets the next free number.
        Long ifNumber = nodeFacade.getNextInterfaceNumber(node);
        NetworkInterface nif = (NetworkInterface) networkInterfaceFacade.create().with(null, null, node, ifNumber);

        // Set the bandwidth and enabled Vlan
        nif.setBandwidth(bandwidth);
        nif.setVlanEnabled(linkTagFactoryApi.supportsVlan(protocol));

        return nif;
    }

    /**
     * Routed through the API manager by name, with LinkingException unwrapping.
     */
    @Override
    public NetworkInterface createInterfaceForConnectToNode(String linkTag, long bandwidth, Node node, NetworkInterface otherInterface) throws LinkingException {
        try {
            return (NetworkInterface)apiManager.invokeInterceptorsFor(this, "createInterfaceForConnectToNode", linkTag, bandwidth, node, otherInterface);
        } catch (RuntimeException rte) {
            if (rte.getCause() != null && rte.getCause() instanceof LinkingException) {
                log.error( "Got Linking Exception in createInterfaceForConnectToNode");
                throw (LinkingException)rte.getCause();
            }
            throw rte;
        }
    }

    /**
     * Repeats the node lifecycle check, so a node that cannot take new children is refused even
     * when connectWithLink ran with doChecks false. It then adds one interface with the next
     * interface number, the link bandwidth and VLAN support taken from the tag's protocol.
     */
    @Override
    public NetworkInterface createInterfaceForConnectToNode(String linkTag, long bandwidth, Node node, NetworkInterface otherInterface, InterceptorChain chain) throws LinkingException {

        if (!containerStateAllowNewChildren(node.getLifeCycleState())) {
            String msg = "Node cannot accept new connections because it is in the " + node.getLifeCycleState().getPrimaryStateName() + " state.";
            log.error("createInterfaceForConnectToNode: " + msg);
            throw new LinkingException(msg);
        }

        String protocol = linkTagFactoryApi.getProtocolFromTag(linkTag);
        Long ifNumber = nodeFacade.getNextInterfaceNumber(node);

        NetworkInterface nif = (NetworkInterface) networkInterfaceFacade.create().with(null, null, node, ifNumber);

        // Set the bandwidth and enabled Vlan
        nif.setBandwidth(bandwidth);
        nif.setVlanEnabled(linkTagFactoryApi.supportsVlan(protocol));

        return nif;
    }

    /**
     * Routed through the API manager by name. The result is cast to a List of links.
     */
    @Override
    public List<Link> getSplittableLinks(Node node, List<Link> links) {
        return (List<Link>)apiManager.invokeInterceptorsFor(this, "getSplittableLinks", node, links);
    }

    /**
     * Keeps, in input order, the links that could be split through this node. A link is skipped if
     * it is carried by paths, is not point-to-point, already touches the node, has a lifecycle
     * state the node cannot contain, or is in service while the node is out of service. The first
     * matching reason is the one logged.
     */
    @Override
    public List<Link> getSplittableLinks(Node node, List<Link> links, InterceptorChain chain) {
        List<Link> list = new ArrayList<>(links.size());

        for (Link link : links) {
            if (link.getPaths().size() > 0) {
                log.debug("getSplittableLinks: skipping carried link " + link.toString());
            } else if (!link.isPoint2Point()) {
                log.debug("getSplittableLinks: Skipping link that isn't point-to-point " + link.toString());
            } else if (link.touchesNode(node)) {
                log.debug("getSplittableLinks: skipping link attached to node " + link.toString());
            } else if (!LifeCycleState.isContainerStateCompatibleWithChildState(node.getLifeCycleState(), link.getLifeCycleState())) {
                log.debug("getSplittableLinks: skipping link with incompatible lifecycle compared to node " + link.toString());
            } else if (node.isOutOfService() && !link.isOutOfService()) {
                log.debug("getSplittableLinks: skipping in service link for out of service node " + link.toString());
            } else {
                log.debug("getSplittableLinks: add link to split list " + link.toString());
                list.add(link);
            }
        }
        return list;
    }

    /**
     * One interface map is shared by every split in this call. Several links that pass through the
     * same original root interface therefore reuse a single new interface on the node instead of
     * each creating its own.
     */
    @Override
    public void splitLinks(Node node, List<Link> links) throws LinkingException {
        Map<NetworkInterface, NetworkInterface> interfaces = new HashMap<>();
        for (Link link : links) {
            splitLink(node, link, interfaces);
        }
    }

    /**
     * Routed through the API manager by name, with LinkingException unwrapping.
     */
    @Override
    public void splitLink(Node node, Link link, Map<NetworkInterface, NetworkInterface> interfaces) throws LinkingException {
        try {
            apiManager.invokeInterceptorsFor(this, "splitLink", node, link, interfaces);
        } catch (RuntimeException rte) {
            if (rte.getCause() != null) {
                if (rte.getCause() instanceof LinkingException) {
                    throw (LinkingException)rte.getCause();
                }
            }
            throw rte;
        }
    }

    /**
     * This bean's own split uses no bus and no sub-interfaces, and discards the two links that
     * splitALink returns.
     */
    @Override
    public void splitLink(Node node, Link link, Map<NetworkInterface, NetworkInterface> interfaces, InterceptorChain chain) throws LinkingException {
        splitALink(node, link, interfaces, AddBusBehavior.NO_BUS, false);
    }

    /**
     * Replaces link A–Z with two links through the node. Example: with aOrig at A and zOrig at Z,
     * new ties aNew and zNew are made on the node; newLink1 runs aOrig to zNew (A to node) and
     * newLink2 runs aNew to zOrig (node to Z). Any sublink that ran between aOrig and zOrig, in
     * either direction, is split into two consecutive sublinks through the node. The old link is
     * then whacked.
     */
    @Override
    public List<Link> splitALink(Node node, Link link, Map<NetworkInterface, NetworkInterface> interfaces, AddBusBehavior abb, boolean addSubInterface) throws LinkingException {
        List<Link> links = new ArrayList<>();

        log.debug("splitLink: splitting link " + link.toString() + " with " + link.getPaths().size() + " paths");

        // Let's get our new NetworkInterfaces, etc.
        Tie aTieOrig = link.getFirstTie();
        // Creates or reuses the node-side interface that mirrors A's root interface, and a tie on
        // it with the same tag as aOrig.
        Tie aTieNew = cloneTieAndInterface(aTieOrig, node, interfaces, addSubInterface);
        log.debug("splitLink: new a tie " + aTieNew.toString());

        Tie zTieOrig = link.getLastTie();
        Tie zTieNew = cloneTieAndInterface(zTieOrig, node, interfaces, addSubInterface);
        log.debug("splitLink: new z tie " + zTieNew.toString());

        // the following shouldn't need to be done because that invariant
        // was checked before but I'm not sure
        if (!LifeCycleState.isContainerStateCompatibleWithChildState(link.getLifeCycleState(), aTieNew.getNetworkInterface().getLifeCycleState())) {
            aTieNew.getNetworkInterface().setLifeCycleState(link.getLifeCycleState());
        }
        if (!LifeCycleState.isContainerStateCompatibleWithChildState(link.getLifeCycleState(), zTieNew.getNetworkInterface().getLifeCycleState())) {
            zTieNew.getNetworkInterface().setLifeCycleState(link.getLifeCycleState());
        }

        // now disconnect link from its old ties
        link.removeFromTies(aTieOrig);
        link.removeFromTies(zTieOrig);

        Link newLink1 = copyLink(link, aTieOrig, zTieNew);
        links.add(newLink1);
        log.debug("splitLink: new link1 " + newLink1.toString());

        // The new links copy properties from the original link through copyProperties, so
        // bandwidth and other settings carry over only as far as the Link facade's splitter copies
        // them.
        Link newLink2 = copyLink(link, aTieNew, zTieOrig);
        links.add(newLink2);
        log.debug("splitLink: new link2 " + newLink2.toString());

        // add bus, maybe
        rebusAfterSplit(node, aTieOrig, aTieNew, zTieNew, abb);

        // fix up the sublinks that the original link
        // may have been a portion of
        // due to API specification you can't modify sublinks
        // while traversing them, must make copy.
        for (Sublink sublink : aTieOrig.getSublinksFromMe().toArray(new Sublink[] {})) {
            // For a sublink running aOrig to zOrig, tie1 is zNew and tie2 is aNew, giving
            // aOrig→zNew followed by aNew→zOrig.
            if (sublink.getZTie().equals(zTieOrig)) {
                handleSplitSublink(node, sublink, zTieNew, aTieNew, interfaces);
            }
        }
        for (Sublink sublink : zTieOrig.getSublinksFromMe().toArray(new Sublink[] {})) {
            // For the reverse direction, zOrig to aOrig, the roles swap: zOrig→aNew followed by
            // zNew→aOrig.
            if (sublink.getZTie().equals(aTieOrig)) {
                handleSplitSublink(node, sublink, aTieNew, zTieNew, interfaces);
            }
        }

        // The old link is removed only after its ties are moved to the new links and its sublinks
        // are replaced.
        vinny.whack(link);

        return links;
    }

    /**
     * Walks up to the topmost parent interface and uses it as the map key. The first time a root
     * is seen, a new interface is created on the node and its properties are copied from the root.
     * With addSubInterface, a new child interface is created under that mirror on every call, and
     * it is not cached. The tie is then found or created on the chosen interface with the original
     * tag, and its properties are copied from the original tie.
     */
    private Tie cloneTieAndInterface(Tie originalTie,
            Node node,
            Map<NetworkInterface, NetworkInterface> interfaces, boolean addSubInterface) {

        NetworkInterface originalInterface = originalTie.getNetworkInterface();
        for (NetworkInterface parent = originalInterface.getParentInterface();
                parent != null; parent = parent.getParentInterface()) {
            originalInterface = parent;
        }
        NetworkInterface newInterface;

        // Reusing the mapped interface is what lets several split links share one interface on the
        // node within one splitLinks call.
        if (interfaces.containsKey(originalInterface)) {
            newInterface = interfaces.get(originalInterface);
            log.debug("cloneTieAndInterface: found existing interface: " + newInterface.toString());

        } else {
            Long ifNumber = nodeFacade.getNextInterfaceNumber(node);
            newInterface = networkInterfaceFacade.create().with(null, null, node, ifNumber);
            interfaces.put(originalInterface, newInterface);
            copyProperties(newInterface, originalInterface);
            log.debug("cloneTieAndInterface: created a new interface: " + newInterface.toString());
        }

        if (addSubInterface) {
            Long ifNumber = nodeFacade.getNextInterfaceNumber(node);
            newInterface = networkInterfaceFacade.create().with(null, newInterface, node, ifNumber);
            log.debug("cloneTieAndInterface: created a new sub interface: " + newInterface.toString());
        }


        Tie newTie = tieFacade.findUnlinkedOrCreateForInterfaceAndTag(newInterface, originalTie.getTag());
        copyProperties(newTie, originalTie);

        return newTie;
    }

    /**
     * The new link copies properties from the original; then aTie is attached at position 0 and
     * zTie at position 1.
     */
    private Link copyLink(Link link, Tie aTie, Tie zTie) {
        Link newLink;
        newLink = linkFacade.create();
        copyProperties(newLink, link);

        aTie.with(newLink, 0);
        zTie.with(newLink, 1);

        return newLink;
    }

    // Groups the two new ties into a bus, named after the original tie's bus
    // or tag, unless no bus is wanted or either new tie is already bussed.
    private void rebusAfterSplit(Node node, Tie aTieOrig, Tie aTieNew, Tie zTieNew, AddBusBehavior abb) {

        // NO_BUS returns straight away, so nothing is grouped in the default splitLink path.
        if (abb.equals(AddBusBehavior.NO_BUS)) {
            log.debug("rebusAfterSplit - Bus not wanted");
            return;
        }

        // A bus is added only when neither new tie already belongs to one. It is named after the
        // original a tie's bus if it had one, and otherwise after that tie's tag.
        if (aTieNew.getBus() == null && zTieNew.getBus() == null) {
            // Get the bus name.
            String groupName = null;
            if (aTieOrig.getBus() != null) {
                groupName = aTieOrig.getBus().getName();
            } else {
                groupName = aTieOrig.getTag();
            }
            // Set a bus name on the split.
            groupName = internalConnectivityApi.createGroup(node, groupName);
            internalConnectivityApi.connectToGroup(aTieNew, groupName);
            internalConnectivityApi.connectToGroup(zTieNew, groupName);

            log.debug(String.format("rebusAfterSplit: Added bus %s between %s and %s", groupName, aTieNew.toString(), zTieNew.toString()));
            return;
        }

        log.debug("rebusAfterSplit -  A or Z tie is already bussed");
    }

    /**
     * Routed through the API manager by name, with LinkingException unwrapping.
     */
    @Override
    public void handleSplitSublink(Node node, Sublink sublink, Tie tie1, Tie tie2, Map<NetworkInterface, NetworkInterface> interfaces) throws LinkingException {
        try {
            apiManager.invokeInterceptorsFor(this,"handleSplitSublink", node, sublink, tie1, tie2, interfaces);
        } catch (RuntimeException rte) {
            if (rte.getCause() != null) {
                if (rte.getCause() instanceof LinkingException) {
                    throw (LinkingException) rte.getCause();
                }
            }
            throw rte;
        }
    }

    /**
     * This bean's own handling ignores the node and the interface map and only splits the sublink
     * at tie1 and tie2.
     */
    @Override
    public void handleSplitSublink(Node node, Sublink sublink, Tie tie1, Tie tie2, 
            Map<NetworkInterface, NetworkInterface> interfaces, 
            InterceptorChain chain) throws LinkingException {
        splitSublink(sublink, tie1, tie2);
    }    

    /**
     * Replaces one sublink at position pos with two: the original a tie to tie1 at pos, then tie2
     * to the original z tie at pos + 1, on the same link path. Positions of the other sublinks in
     * the path are not changed here. The old sublink is whacked at the end.
     */
    @Override
    public void splitSublink(Sublink sublink, Tie tie1, Tie tie2) {

        log.debug("splitSublink: handle sublink " + sublink.toString());

        LinkPath lp = sublink.getLinkPath();
        int pos = sublink.getPathPosition();

        // now create the new sublinks
        Sublink newSublink = sublinkFacade.create().with(sublink.getATie(), tie1, lp, pos);
        log.debug("Added new sublink " + newSublink.toString() + " @ " + pos);
        pos++;
        newSublink = sublinkFacade.create().with(tie2, sublink.getZTie(), lp, pos);
        log.debug("Added new sublink " + newSublink.toString() + " @ " + pos);

        // get rid of the old sublink
        vinny.whack(sublink);
    }

    /**
     * Copies nothing at all when no splitter facade is found. If the splitter throws
     * ClassCastException, the failure is logged and the remaining steps are skipped. Otherwise,
     * after the facade-specific copy, it copies template properties, capabilities, lifecycle
     * state, out-of-service flag and, for security objects, classifications, each step only where
     * both objects have the needed type.
     */
    private void copyProperties(Object target, Object source) {
        final CopyPropertiesForSplit splitter = getSplitter(target);
        if (splitter != null) {
            try {
                splitter.copyPropertiesForSplit(target, source);
            } catch (ClassCastException e) {
                log.fatal(String.format("Classes %s and %s wrong for splitter class %s",
                        target.getClass().getSimpleName(),
                        source.getClass().getSimpleName(),
                        splitter.getClass().getSimpleName()));
                return;
            }

            copyTemplateProperties(target, source);
            copyCapabilities(target, source);
            copyLifeCycleState(target, source);
            copyOperationalStatus(target, source);
            
            if (source instanceof SecurityObject) {
                securityLogic.setClassifications((SecurityObject)target, 
                    ((SecurityObject)source).getClassifications());
            }
        }
    }

    /**
     * Returns the entity facade registered for the entity's class, but only if it implements
     * CopyPropertiesForSplit; otherwise it logs a fatal message and returns null.
     */
    private CopyPropertiesForSplit getSplitter(Object entity) {
        final EntityFacade entityFacade = pluginRegistry.getFacadeFor(entity.getClass());
        if (entityFacade == null) {
            log.fatal("getSplitter: cannot find entity facade for class " + entity.getClass().getName());
            return null;
        }
        if (!(entityFacade instanceof CopyPropertiesForSplit)) {
            log.fatal("getSplitter: entity facade " + entityFacade.getClass().getSimpleName() 
                      + " must implement " + CopyPropertiesForSplit.class.getSimpleName());
            return null;
        }
        return (CopyPropertiesForSplit)entityFacade;
    }

    /**
     * Creates a new Property on the target for each source property, with the same value and
     * template property. associatedTemplates starts from the source element's templates, so a
     * property's template is attached to the target only when the source does not already list it;
     * the set also stops the same template being attached twice.
     */
    private void copyTemplateProperties(Object targetEntity, Object sourceEntity) {
        if ((targetEntity instanceof CloudElement) && (sourceEntity instanceof CloudElement)) {
            final CloudElement targetCloudElement = (CloudElement) targetEntity;
            final CloudElement sourceCloudElement = (CloudElement) sourceEntity;
            Set<Template> associatedTemplates = new HashSet<>(sourceCloudElement.getTemplates());
            for (Property source : sourceCloudElement.getProperties()) {
                Property target = propertyFacade.create();
                target.with(source.getVal(), source.getTemplateProperty(), targetCloudElement);
                Template template = source.getTemplateProperty().getTemplate();
                if (!associatedTemplates.contains(template)) {
                    associatedTemplates.add(template);
                    targetCloudElement.addToTemplates(template);
                    template.addToCloudElements(targetCloudElement);
                }
            }
        }
    }

    /**
     * Links the target to each capability the source holds, through Capability.with, rather than
     * creating new capabilities.
     */
    private void copyCapabilities(Object targetEntity, Object sourceEntity) {
        if ((targetEntity instanceof CloudElement) && (sourceEntity instanceof CloudElement)) {
            final CloudElement targetCloudElement = (CloudElement) targetEntity;
            final CloudElement sourceCloudElement = (CloudElement) sourceEntity;
            for (Capability capability : sourceCloudElement.getCapabilities()) {
                capability.with(targetCloudElement);
            }           
        }
    }

    /**
     * Copies the lifecycle state reference as returned by the source, for any pair of
     * LifeCycleObjects.
     */
    private void copyLifeCycleState(Object targetEntity, Object sourceEntity) {
        if ((targetEntity instanceof LifeCycleObject) && (sourceEntity instanceof LifeCycleObject)) {
            final LifeCycleObject targetLifeCycleObject = (LifeCycleObject) targetEntity;
            final LifeCycleObject sourceLifeCycleObject = (LifeCycleObject) sourceEntity;
            targetLifeCycleObject.setLifeCycleState(sourceLifeCycleObject.getLifeCycleState());
        }
    }

    /**
     * Copies only the out-of-service flag, for any pair of LifeCycleObjects.
     */
    private void copyOperationalStatus(Object targetEntity, Object sourceEntity) {
        if ((targetEntity instanceof LifeCycleObject) && (sourceEntity instanceof LifeCycleObject)) {
            final LifeCycleObject targetLifeCycleObject = (LifeCycleObject) targetEntity;
            final LifeCycleObject sourceLifeCycleObject = (LifeCycleObject) sourceEntity;
            targetLifeCycleObject.setOutOfService(sourceLifeCycleObject.isOutOfService());
        }
    }
    
    /**
     * Routed through the API manager by name, with LinkingException unwrapping.
     */
    @Override
    public void cloneLinks(List<Link> links, Map<CloudElement, CloudElement> clonedItems) throws LinkingException {
        try {
            apiManager.invokeInterceptorsFor(this, "cloneLinks", links, clonedItems);
        } catch (RuntimeException rte) {
            if (rte.getCause() != null) {
                if (rte.getCause() instanceof LinkingException) {
                    throw (LinkingException)rte.getCause();
                }
            }
            throw rte;
        }
    }

    /**
     * clonedItems must already map each interface on these links to its clone, and cloned links
     * are added to it as they are made. The list order matters, because cloning a link's paths
     * looks up the links that own the sublink ties in the same map. A null result from cloneLink
     * is not recorded.
     */
    @Override
    public void cloneLinks(List<Link> links, Map<CloudElement, CloudElement> clonedItems, InterceptorChain chain) throws LinkingException {
        for (Link link : links) {
            Link newLink = cloneLink(link, clonedItems);
            if (newLink != null) {
                clonedItems.put(link, newLink);
            }
        }
    }
    
    /**
     * Routed through the API manager by name, with LinkingException unwrapping.
     */
    @Override
    public Link cloneLink(Link link, Map<CloudElement, CloudElement> clonedItems) throws LinkingException {
        try {
            return (Link)apiManager.invokeInterceptorsFor(this, "cloneLink", link, clonedItems);
        } catch (RuntimeException rte) {
            if (rte.getCause() != null) {
                if (rte.getCause() instanceof LinkingException) {
                    throw (LinkingException)rte.getCause();
                }
            } 
            throw rte;
        }
    }

    /**
     * Creates the new link from the original, then for each original tie finds or creates a tie
     * with the link's tag on the cloned interface and attaches it at increasing positions 0, 1, 2
     * and so on. A tie that was in a bus is attached to the bus with the same name on the cloned
     * interface's node. Paths are cloned last, and then mixin data is copied.
     */
    @Override
    public Link cloneLink(Link link, Map<CloudElement, CloudElement> clonedItems, InterceptorChain chain) throws LinkingException {
        Link newLink = (Link) linkFacade.create().with(link);

        String linkTag = link.getTag();

        int order = 0;
        for (Tie tie : link.getTies()) {
            NetworkInterface nif = tie.getNetworkInterface();
            NetworkInterface newNif = (NetworkInterface)clonedItems.get(nif);
            Tie newTie = tieFacade.findUnlinkedOrCreateForInterfaceAndTag(newNif, linkTag);
            newTie.with(tie).with(newLink, order++);
            if (tie.getBus() != null) {
                newTie.with(findBus(newNif.getNode(), tie.getBus().getName()));
            }
        }
        // Recorded before the paths are cloned, so cloneLinkPath and findClonedTie can find this
        // link's clone in the map.
        clonedItems.put(link, newLink);

        for (LinkPath path : link.getPaths()) {
            cloneLinkPath(path, clonedItems);
        }
        mixinManager.copyAllMixinDataForObject(link, newLink);
        return newLink;
    }

    /**
     * Finds the clone of a tie as the tie on the cloned interface that belongs to the cloned link.
     * Both the tie's interface and its link must already be in clonedItems.
     */
    private Tie findClonedTie(Tie tie, Map<CloudElement, CloudElement> clonedItems) {
        NetworkInterface nif = tie.getNetworkInterface();
        NetworkInterface newNif = (NetworkInterface)clonedItems.get(nif);
        Link link = tie.getLink();
        Link newLink = (Link)clonedItems.get(link);
        return tieFacade.findByNetworkInterfaceAndLink(newNif, newLink);
    }

    /**
     * Copies the path onto the cloned carried link and recreates each sublink between the cloned
     * ties at the same path position. Any exception, including one caused by a missing map entry,
     * is rethrown as a LinkingException carrying the cause.
     */
    private LinkPath cloneLinkPath(LinkPath path, Map<CloudElement, CloudElement> clonedItems) throws LinkingException {
        try {
            Link carriedLink = (Link) path.getLink();
            Link newCarriedLink = (Link) clonedItems.get(carriedLink);
            LinkPath newPath = (LinkPath) linkPathFacade.create().with(path).with(newCarriedLink);

            for (Sublink sublink : path.getSublinks()) {
                Tie newTieA = findClonedTie(sublink.getATie(), clonedItems);
                Tie newTieZ = findClonedTie(sublink.getZTie(), clonedItems);
                sublinkFacade.create().with(newTieA, newTieZ, newPath,
                                            sublink.getPathPosition());
            }
            return newPath;
        } catch (Exception ex) {
            String msg = "Cannot clone link path " + path + ": " + ex.toString();
            log.debug("cloneLinkPath: " + msg);
            throw new LinkingException(msg, ex);
        }
    }

    /**
     * Returns the first bus on the node whose name equals busName, or null when there is none.
     */
    private Bus findBus(Node node, String busName) {
        for (Bus bus : node.getBusses()) {
            if (bus.getName().equals(busName)) {
                return bus;
            }
        }
        return null;
    }

    public boolean containerStateAllowNewChildren(DetachedLifeCycleState state) {
        // A container accepts new children if a new Sketch child would be compatible with it
        return LifeCycleState.isContainerStateCompatibleWithChildState(
                state, new LifeCycleState().with("Sketch", "None", false));
    }

    /**
     * Routed through the API manager by name, without unwrapping exceptions.
     */
    @Override
    public void checkCumulativeLinkBandwidthOnInterface(Link link, long bandwidth, NetworkInterface networkInterface) throws LinkingException {
        apiManager.invokeInterceptorsFor(this, "checkCumulativeLinkBandwidthOnInterface", link, bandwidth, networkInterface);
    }

    /**
     * Applies only when the link is a Circuit. It adds the new bandwidth to the A-to-Z bandwidth
     * of every link already on the interface and fails if the total is above the interface
     * bandwidth. Example: an interface of 1000 with links of 400 and 300 plus a new 400 gives
     * 1100, which is rejected; a new 300 gives 1000, which passes.
     */
    @Override
    public void checkCumulativeLinkBandwidthOnInterface(Link link, long bandwidth, NetworkInterface networkInterface, InterceptorChain chain) throws LinkingException {
        log.debug("checkCumulativeLinkBandwidthOnInterface called");
        boolean isCircuit = link instanceof Circuit;
        Long interfaceBandwidth = networkInterface.getBandwidth();
        if(isCircuit) {
            Set <Link> linksOnNetworkInterface = networkInterface.getLinks();
            Long cumulativeLinkBandwidth = bandwidth;
            for (Link currentLink : linksOnNetworkInterface) {
                cumulativeLinkBandwidth = cumulativeLinkBandwidth + currentLink.getAToZBandwidth();
            }
            
            if(interfaceBandwidth < cumulativeLinkBandwidth) {
                String msg = String.format(
                    "Cannot add link with bandwidth = %s to interface with bandwidth = %s. The cumulative bandwidth of links on the interface, including the new link is %s and it exceeds the interface bandwidth.",
                    Bandwidth.asString(bandwidth),
                    Bandwidth.asString(interfaceBandwidth),
                    Bandwidth.asString(cumulativeLinkBandwidth));
                throw new LinkingException(msg);
            }
        }
    }

    /**
     * Routed through the API manager by name; the Boolean result is unboxed.
     */
    @Override
    public boolean validateBandwidthOnInterface(NetworkInterface nif, long newBandwidthValue) {
        return (Boolean)apiManager.invokeInterceptorsFor(this, "validateBandwidthOnInterface", nif, newBandwidthValue);
    } 

    /**
     * Reloads the interface by id and returns false if it no longer exists, or true if it has no
     * links. Otherwise each link adds the larger of its two directional bandwidths divided by its
     * oversubscription. Example: A-to-Z 100, Z-to-A 50 and oversubscription 2.0 add 50. The new
     * value is rejected only when it is below the sum.
     */
    @Override
    public boolean validateBandwidthOnInterface(NetworkInterface nif, long newBandwidthValue, InterceptorChain chain) {
        nif = networkInterfaceFacade.find(nif.getId());
        if(nif == null) 
            return false;

        Set<Link> links = nif.getLinks();
        if (links.isEmpty())
            return true;

        double cumulativeBandwidth = 0;
        
        for (Link link : links) {
            long maxBandwidth = (link.getAToZBandwidth() > link.getZToABandwidth()) ?  link.getAToZBandwidth() : link.getZToABandwidth();
            // long divided by double gives a double, so fractions are kept. An oversubscription of
            // 0 with a nonzero bandwidth makes the term infinite, so the check then returns false.
            double maxBandwidthFactoringOverSubscription = maxBandwidth/link.getOversubscription();
            cumulativeBandwidth += maxBandwidthFactoringOverSubscription; 
        }

        if (newBandwidthValue < cumulativeBandwidth)
            return false;

        return true;
    }
    
    /**
     * Works only for a link with exactly two ties, read at list positions 0 and 1; any other link
     * is returned untouched. It adds one path with the given purpose and a single sublink at
     * position 0. The sublink's ties are found or created on the same interfaces and with the same
     * tags as the link's own ties.
     */
    private Link createPathForLink( Link link, String purpose) {
       if (link.getTies().size() == 2) {
            log.debug("createPathWithOneSublink - creating linkpath and sublink for " + link);
            Tie linkATie = link.getTies().get(0);
            Tie linkZTie = link.getTies().get(1);

            LinkPath path = linkPathFacade.create().with(link);
            
            Tie sublinkATie = tieFacade.findUnlinkedOrCreateForInterfaceAndTag(linkATie.getNetworkInterface(), linkATie.getTag());
            Tie sublinkZTie = tieFacade.findUnlinkedOrCreateForInterfaceAndTag(linkZTie.getNetworkInterface(), linkZTie.getTag());

            path.setPurpose(purpose);
            
            sublinkFacade.create().with(sublinkATie, sublinkZTie, path, 0);
        }
        return link;
    }

    /**
     * Adds a path with an empty purpose only when the link has no paths at all, so repeated calls
     * add at most one.
     */
    @Override
    public Link createPathWithOneSublinkIfMissing(Link link) {
        log.debug("createPathWithOneSublink - called with link " + link);
        if (link.getPaths().size() == 0) {
            link = createPathForLink(link, "");
        }
        return link;
    }
    
    /**
     * Scans the link's paths for one whose purpose equals linkPathName. Only when none matches is
     * a new path with one sublink created under that name; when a path matches, the link is
     * returned unchanged and no sublink is added.
     */
    @Override
    public Link findOrCreatePathAndAddSublink(Link link, String linkPathName) {
        Iterator i = link.getPaths().iterator();
        LinkPath linkPath = null;
        boolean flag = false;
        
        while (i.hasNext()){
            linkPath = (LinkPath)i.next();
            if (linkPath.getPurpose().equals(linkPathName)){
                flag = true;
                break;
            }
        }
        
        if (flag == false){
            link = createPathForLink(link, linkPathName);
        } 
        
        return link;
    }
}
