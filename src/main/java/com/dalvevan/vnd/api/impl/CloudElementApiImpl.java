/*
 * Exposes a stateless session bean that clients use to create, update, link and delete cloud
 * elements (clouds, sites, nodes, interfaces, capabilities, protocols, channels). Find and listing
 * calls are handed straight to the find API. Most other methods take detached objects, look up the
 * managed entity by the id they carry through the matching facade, then change it or set both
 * sides of a relationship. Deletes go through the element designer for keyed cloud elements and
 * through vinny.whack for ties, protocols, routing configurations, channels and breakdowns. Most
 * methods wrap any failure in VndPersistenceException, keeping the original as the cause.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.mixin.MixinData;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevicePort;
import com.dalvevan.api.vnd.FindApiLocal;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.api.vnd.PropertyConstants;
import com.dalvevan.api.vnd.ServiceRenderer;
import com.dalvevan.api.vnd.cloudelement.CloudElementApiLocal;
import com.dalvevan.api.vnd.cloudelement.CloudElementApiRemote;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloud;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudMember;
import com.dalvevan.api.vnd.dto.cloud.DetachedTemplate;
import com.dalvevan.api.vnd.dto.network.DetachedAddress;
import com.dalvevan.api.vnd.dto.network.DetachedCapability;
import com.dalvevan.api.vnd.dto.network.DetachedChannel;
import com.dalvevan.api.vnd.dto.network.DetachedChannelBreakdown;
import com.dalvevan.api.vnd.dto.network.DetachedLink;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.dto.network.DetachedProtocol;
import com.dalvevan.api.vnd.dto.network.DetachedSite;
import com.dalvevan.api.vnd.dto.routingconfiguration.DetachedRoutingConfiguration;
import com.dalvevan.api.vnd.exception.MissingAssociationException;
import com.dalvevan.api.vnd.exception.MultipleAssociationException;
import com.dalvevan.api.vnd.exception.RealmKeyException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.factory.DetachedEntityFactory;
import com.dalvevan.api.vnd.impl.BasicProperty;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.api.vnd.reference.network.IfConnectionBehavior;
import com.dalvevan.mixin.MixinManager;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.CloudElementFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudFacadeLocal;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.cloud.CloudMemberFacadeLocal;
import com.dalvevan.vnd.entity.cloud.PropertyFacadeLocal;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.cloud.TemplateFacadeLocal;
import com.dalvevan.vnd.entity.cloud.TemplateProperty;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;
import com.dalvevan.vnd.entity.facility.PortDescriptionFacadeLocal;
import com.dalvevan.vnd.entity.network.Address;
import com.dalvevan.vnd.entity.network.Capability;
import com.dalvevan.vnd.entity.network.CapabilityFacadeLocal;
import com.dalvevan.vnd.entity.network.Channel;
import com.dalvevan.vnd.entity.network.ChannelBreakdown;
import com.dalvevan.vnd.entity.network.ChannelBreakdownFacadeLocal;
import com.dalvevan.vnd.entity.network.ChannelFacadeLocal;
import com.dalvevan.vnd.entity.network.IfDeviceTie;
import com.dalvevan.vnd.entity.network.IfDeviceTieFacadeLocal;
import com.dalvevan.vnd.entity.network.Ipv4AddressFacadeLocal;
import com.dalvevan.vnd.entity.network.LinkFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeDeviceTie;
import com.dalvevan.vnd.entity.network.NodeDeviceTieFacadeLocal;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.entity.network.Protocol;
import com.dalvevan.vnd.entity.network.ProtocolFacadeLocal;
import com.dalvevan.vnd.entity.network.Site;
import com.dalvevan.vnd.entity.network.SiteFacadeLocal;
import com.dalvevan.vnd.entity.routingconfiguration.RoutingConfiguration;
import com.dalvevan.vnd.entity.routingconfiguration.RoutingConfigurationFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.apache.log4j.Logger;

/**
 * Bound under the remote interface's name as its mapped name and offered through both the local
 * and remote interfaces; every business call first passes through the interceptor class named
 * below.
 */
@Stateless(name = "CloudElementApi",
              mappedName = "com.dalvevan.api.vnd.cloudelement.CloudElementApiRemote")
@Interceptors(UnsecuredApiInterceptor.class)
public class CloudElementApiImpl implements CloudElementApiLocal, CloudElementApiRemote {

    private static final Logger log = Logger.getLogger(CloudElementApiImpl.class);

    /**
     * Creates clouds, sites and capabilities, and deletes elements by Key; keys it returns are
     * turned back into entities through pluginRegistry.
     */
    @EJB private ElementDesignerLocal elementDesignerBean;
    /**
     * The facades below turn the id held by a detached argument into the managed entity; nearly
     * every method begins with such a lookup.
     */
    @EJB  CloudFacadeLocal cloudFacade;
    @EJB  SiteFacadeLocal siteFacade;
    @EJB  CloudMemberFacadeLocal cloudMemberFacade;
    @EJB  NodeFacadeLocal nodeFacade;
    @EJB  LinkFacadeLocal linkFacade;
    @EJB  NetworkInterfaceFacadeLocal networkInterfaceFacade;

    @EJB  Ipv4AddressFacadeLocal ipv4AddressFacade;
    @EJB  TemplateFacadeLocal templateFacade;
    @EJB  CloudElementFacadeLocal cloudElementFacade;
    @EJB  RoutingConfigurationFacadeLocal routingConfigurationFacade;
    /**
     * Resolves a Key to its entity and finds the plugin that supplies the ServiceRenderer.
     */
    @EJB  private PluginRegistryLocal pluginRegistry;
    @EJB  PropertyFacadeLocal propertyFacade;
    /**
     * The find, list and getProperty methods pass their arguments here and return its result
     * unchanged.
     */
    @EJB  private FindApiLocal findApi;
    /**
     * Reads and stores mixin data for Keyed objects; only the four mixin methods use it.
     */
    @EJB  private MixinManager mixinManager;
    @EJB  private CapabilityFacadeLocal capabilityFacade;
    @EJB  private DeviceFacadeLocal deviceFacade;
    @EJB  private PortDescriptionFacadeLocal portDescriptionFacade;
    @EJB  private NodeDeviceTieFacadeLocal nodeDeviceTieFacade;
    @EJB  private ProtocolFacadeLocal protocolFacade;
    /**
     * Channel facade: creates channels under a unique name and finds the parent and sub channels
     * for breakdowns.
     */
    @EJB  private ChannelFacadeLocal cFacade;
    /**
     * ChannelBreakdown facade: creates breakdowns and lists those of a parent channel.
     */
    @EJB  private ChannelBreakdownFacadeLocal cfbFacade;
    /**
     * The whack method is called on each tie, protocol, routing configuration, channel and
     * breakdown that this class deletes.
     */
    @EJB  private VinnyLocal vinny;
    /**
     * Creates the ties that join a network interface to a device and one of its port descriptions.
     */
    @EJB  private IfDeviceTieFacadeLocal ifDeviceTieFacade;

    /**
     * Has no try block, so whatever the find API throws reaches the caller unwrapped; the same
     * holds for every delegating method below.
     */
    @Override
    public FindResult find(Class<? extends DetachedEntity> entityType) {
            return findApi.find(entityType);
    }

    @Override
    public FindResult find(Query query) {
            return findApi.find(query);
    }

    @Override
    public FindResult find(DetachedEntity parent, Query query) {
            return findApi.find(parent, query);
    }

    @Override
    public Set<Class> listFindableTypes() {
            return findApi.listFindableTypes();
    }

    @Override
    public Set<String> listRelationships(Class entityType) {
            return findApi.listRelationships(entityType);
    }

    @Override
    public Set<String> listFieldsSupportedForApplyCriteria(Class entityType) {
            return findApi.listFieldsSupportedForApplyCriteria(entityType);
    }

    @Override
    public Set<Class> listEntitiesSupportedForApplyCriteria() {
            return findApi.listEntitiesSupportedForApplyCriteria();
    }

    /**
     * Returns null when the registry finds nothing for the key. Because the type check throws
     * inside the try, its RealmKeyException is caught by the catch below, so a wrong type and a
     * failed lookup both reach the caller as "Not a valid VND Key".
     */
    @Override
    public DetachedCloudElement getCloudElement(Key key) throws RealmKeyException {
        DetachedCloudElement dce = null;
        try {
            Keyed obj = pluginRegistry.findEntity(key);
            if (obj != null) {
                if (obj instanceof CloudElement) {
                    dce = (DetachedCloudElement) obj;
                } else {
                    throw new RealmKeyException("Not a valid instance of DetachedCloudElement", new Exception());
                }
            }
        } catch (Exception e) {
            throw new RealmKeyException("Not a valid VND Key", new Exception());
        }
        return dce;
    }

    /**
     * Dispatches on the runtime type, testing Node, Cloud and Site in that order; any other
     * subtype passes with no change and no error. A failure in the typed update is wrapped again,
     * so the caller gets a VndPersistenceException whose cause is another VndPersistenceException.
     */
    @Override
    public void updateCloudElement(DetachedCloudElement cloudElement)
        throws VndPersistenceException {

        try {
            if (cloudElement instanceof DetachedNode) {
                update((DetachedNode) cloudElement);
            } else if (cloudElement instanceof DetachedCloud) {
                update((DetachedCloud) cloudElement);
            } else if (cloudElement instanceof DetachedSite) {
                update((DetachedSite) cloudElement);
            }
        } catch (Exception e) {
            throw new VndPersistenceException("Updating CloudElement failed.", e);
        }
    }

    /**
     * Loads the managed Node by the detached id and copies the detached fields onto it with
     * with(node); any failure in the lookup or the copy is wrapped.
     */
    @Override
    public void update(DetachedNode node) throws VndPersistenceException {
        try {
            nodeFacade.find(node.getId()).with(node);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Node failed.", e);
        }
    }

    /**
     * Same pattern as the Node update: find the managed Link by id, then copy the detached values
     * onto it.
     */
    @Override
    public void update(DetachedLink link) throws VndPersistenceException {
        try {
            linkFacade.find(link.getId()).with(link);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Node failed.", e);
        }
    }

    /**
     * Finds the managed NetworkInterface by id and copies the detached values onto it.
     */
    @Override
    public void update(DetachedNetworkInterface nif) throws VndPersistenceException {
        try {
            networkInterfaceFacade.find(nif.getId()).with(nif);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Node failed.", e);
        }
    }

    /**
     * Finds the managed Cloud by id and copies the detached values onto it.
     */
    @Override
    public void update(DetachedCloud cloud) throws VndPersistenceException {
        try {
            cloudFacade.find(cloud.getId()).with(cloud);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Cloud failed.", e);
        }
    }

    /**
     * The name check runs before any field is copied, so a clash leaves the stored site unchanged.
     * The site's id is passed with the name, which lets the check ignore the site itself and count
     * only other sites, as the message says. The clash exception is thrown inside the try, so the
     * caller sees "Updating Site failed." with the name message as its cause.
     */
    @Override
    public void update(DetachedSite site) throws VndPersistenceException {
        try {
            // check if the name of the site in use
            if (siteFacade.isNameUsed(site.getName(), site.getId())) {
                throw new VndPersistenceException("Updating Site failed: New name '"+site.getName()+"' is used by another site");
            }

            siteFacade.find(site.getId()).with(site);
        } catch (Exception e) {
            throw new VndPersistenceException("Updating Site failed.", e);
        }
    }

    @Override
    public void deleteCloudElement(DetachedCloudElement cloudElement) throws VndPersistenceException {
        // This debug line runs before the try, so a null argument throws NullPointerException that
        // is not wrapped.
        log.debug("deleteCloudElement '" + cloudElement.getName()+"'"+" id = "+ cloudElement.getId());
        try {
            // The argument must also be Keyed; if it is not, the ClassCastException is wrapped by
            // the catch below.
            Key key = ( (com.dalvevan.api.vnd.Keyed) cloudElement).getKey();
            elementDesignerBean.deleteElement(key);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to delete cloudElement", e);
        }
    }

    @Override
    public void createCapability(String capabilityName) {
        // Not wrapped: any exception from the element designer reaches the caller as it is.
        elementDesignerBean.createCapability(capabilityName);
    }

    @Override
    public void deleteCapability(String capabilityName) throws VndPersistenceException {
        log.debug("deleteCapability '" + capabilityName+ "'");
        try {
            elementDesignerBean.deleteCapability(capabilityName);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to delete capability", e);
        }
    }

    /**
     * Create Node on Cloud that has already been created
     * @param c the Cloud to create the Node in
     * @param ddNode a DetachedNode object 'bag' that specifes details of Node.
     * @return the created Node
     * @throws com.dalvevan.api.vnd.exception.VndPersistenceException
     */
    @Override
    public DetachedNode createNodeInCloud(DetachedCloud c, DetachedNode ddNode)
        throws VndPersistenceException {
        Node node = null;
        try {
            // The node is created in the managed cloud under the bag's name, and then the rest of
            // the bag is copied onto it. The general template is attached first, then the template
            // named by the bag's node type. When no template has that name, addTemplate gets null
            // and returns without a change.
            Cloud realCloud = cloudFacade.find(c.getId());
            node = nodeFacade.create().with(realCloud, ddNode.getName()).with(ddNode);
            this.addTemplate(node, getGeneralTemplate());
            this.addTemplate(node, templateFacade.findByName(ddNode.getNodeType()));
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create Node in Cloud", e);
        }
        return node;
    }

    /**
     * Create Node with only a name on Cloud that has already been created
     * @param c the Cloud to create the Node in
     * @param name the name of the new Node
     * @return the created Node
     * @throws com.dalvevan.api.vnd.exception.VndPersistenceException
     */
    @Override
    public DetachedNode createNodeInCloud(DetachedCloud c, String name) throws VndPersistenceException {
        // The debug line reads the cloud before the try, so a null cloud fails unwrapped.
        log.debug("createNodeInCloud '" + c.getName()+ "'"+" id = "+ c.getId()
            + " nodeName = " + name);
        DetachedNode dNode = null;
        try {
            Cloud realCloud = cloudFacade.find(c.getId());
            DetachedNode nodeBag = DetachedEntityFactory.getDetachedNode();
            nodeBag.setName(name);
            // The managed Cloud is passed where a DetachedCloud is expected, and the other
            // overload looks it up again by id. Its VndPersistenceException is wrapped once more
            // here.
            dNode = this.createNodeInCloud(realCloud, nodeBag);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to Create Node in Cloud", e);
        }
        return dNode;
    }

    @Override
    public DetachedNode createNode(DetachedNode nodeBag) throws VndPersistenceException {
        Node node = null;
        try {
            // Unlike createNodeInCloud, no cloud is set, and the type template is chosen from the
            // managed node's type after the bag has been copied onto it.
            node = nodeFacade.create().with(nodeBag);
            this.addTemplate(node, getGeneralTemplate());
            this.addTemplate(node, templateFacade.findByName(node.getNodeType()));
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create Node", e);
        }
        return node;
    }

    /**
     * Links the template on both sides, gives the node a default value for each template property
     * it has no value for, and switches the IF connection behaviour to CONNECTED when the template
     * groups connections. Nothing here resets the behaviour, so after one grouping template the
     * node stays CONNECTED whatever templates follow. A null template is ignored.
     */
    private void addTemplate(Node node, Template template) {
        if (template == null) {
            return;
        }
        node.addToTemplates(template);
        template.addToCloudElements(node);
        createDefaultProperties(node, template);
        // if the template groups IF connections by default, the node's
        // IF connection behaviour becomes CONNECTED.
        if(template.isDefaultIFConnectionGrouped()) {
            node.setIfConnectionBehavior(IfConnectionBehavior.CONNECTED);
        }
    }

    @Override
    public DetachedCloud createCloud(DetachedCloud cloudBag) throws VndPersistenceException {
        DetachedCloud dCloud = null;
        try {
            String cloudName = null;
            if (!cloudBag.isNameAutoGenerated()) {
                cloudName = cloudBag.getName();
            }

            Cloud realCloud = (Cloud) createCloud(cloudName);
            dCloud = realCloud.with(cloudBag);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create Cloud", e);
        }
        return dCloud;
    }

    @Override
    public DetachedCloud createCloud(String name) throws VndPersistenceException {
        log.debug("createCloud '" + name+ "'");
        DetachedCloud detachedCloud = null;
        Cloud newCloud;
        try {
            // The element designer creates the cloud with no arguments, and the returned key is
            // resolved to the managed Cloud.
            Key newCloudKey = elementDesignerBean.createCloud(null, null);
            newCloud = (Cloud) pluginRegistry.findEntity(newCloudKey);
            if (name != null) {
                newCloud.with(name);
                newCloud.setNameAutoGenerated(false);
            } else {
                // Casting null picks the DetachedCloud overload of with instead of the String one;
                // this path leaves the name-generated flag unchanged.
                newCloud.with( (DetachedCloud) null);
            }
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create Cloud", e);
        }
        // newCloud is always assigned here, because the catch above rethrows and control only
        // reaches this line when the try completed.
        detachedCloud = newCloud;
        return detachedCloud;
    }

    @Override
    public DetachedSite createSite(DetachedSite detachedSite) throws VndPersistenceException {
        // Only the name of the argument is used; its other fields are not applied to the new site.
        return createSite(detachedSite.getName());
    }

    @Override
    public DetachedSite createSite(String name) throws VndPersistenceException {
        log.debug("createSite '" + name+ "'");
        DetachedSite detachedSite = null;
        try {
            // The site's only input is a single property: category general, the name property, and
            // a one-element value array holding the given name.
            List<Property> props = new ArrayList<Property>(1);
            props.add(new BasicProperty(PropertyConstants.CATEGORY_GENERAL,
                PropertyConstants.NAME_NAME, new String[]{name}));

            Key newSiteKey = elementDesignerBean.createSite(props);
            Site newSite = (Site)pluginRegistry.findEntity(newSiteKey);
            detachedSite = newSite;
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create Site", e);
        }
        return detachedSite;
    }

    /**
     * Nodes are moved, not copied: each one is first removed from its current site's list, so
     * after this call a node is listed under the target site only. With no nodes given, only the
     * site lookup happens.
     */
    @Override
    public void addNodesToSite(DetachedSite detSite, DetachedNode... nodeArgs)
        throws VndPersistenceException {

        try {
            Site realSite = siteFacade.find(detSite.getId());
            for (DetachedNode dnode: nodeArgs) {
                Node node = nodeFacade.find(dnode.getId());
                // Without this step the old site would still list the node after its site field
                // points to the new one.
                if (node.getSite() != null) {
                    node.getSite().removeFromNodes(node);
                }
                node.setSite(realSite);
                realSite.addToNodes(node);
            }
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to add Nodes to Site", e);
        }
        return;
    }

    /**
     * Only nodes whose current site equals this site are changed; nodes in another site or in none
     * are skipped without error.
     */
    @Override
    public void removeNodesFromSite(DetachedSite detSite, DetachedNode... nodeArgs)
        throws VndPersistenceException {

        try {
            Site realSite = siteFacade.find(detSite.getId());
            for (DetachedNode dnode: nodeArgs) {
                Node node = nodeFacade.find(dnode.getId());
                if (node.getSite() != null && node.getSite().equals(realSite)) {
                    node.setSite(null);
                    realSite.removeFromNodes(node);
                }
            }
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to remove Nodes from Site", e);
        }
        return;
    }

    /**
     * The cast to the raw Set lets each Template go into the Set of DetachedTemplate without a
     * compile-time generic check; the set holds the objects returned by the template facade.
     */
    @Override
    public Set<DetachedTemplate> getTemplates() {
        Set<DetachedTemplate> templates = new HashSet<DetachedTemplate>();
        for (Template t: templateFacade.findAll()) {
            ((Set) templates).add(t);
        }
        return templates;
    }

    /**
     * Membership is recorded on both sides: the cloud lists the member and the member lists the
     * cloud.
     */
    @Override
    public void addCloudMemberToCloud(DetachedCloudMember member, DetachedCloud cloud)
        throws VndPersistenceException {

        try {
            Cloud realCloud = cloudFacade.find(cloud.getId());
            CloudMember realCloudMember = cloudMemberFacade.find(member.getId());
            realCloud.addToCloudMembers(realCloudMember);
            realCloudMember.addToClouds(realCloud);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to add CloudElement to Cloud", e);
        }
    }

    /**
     * Unlike addTemplate, this adds the template only to the node's list, creates a property with
     * the default value for every template property even where the node already has one, and
     * leaves the IF connection behaviour as it is.
     */
    @Override
    public void applyTemplateToNode(DetachedTemplate detTemplate, DetachedNode detNode)
        throws VndPersistenceException {

        try {
            Node realNode = nodeFacade.find(detNode.getId());
            Template realTemplate = templateFacade.find(detTemplate.getId());
            realNode.addToTemplates(realTemplate);
            for (TemplateProperty prop: realTemplate.getTemplateProperties()) {
                propertyFacade.create().with(prop.getDefaultValue(), prop, realNode);
            }
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to apply Template to Node", e);
        }
    }

    /**
     * The plugin is looked up by a name fragment on every call. A null implementation is logged
     * and raised as an unchecked RuntimeException, so callers of getServiceViewAsSvg get no
     * checked exception.
     */
    private ServiceRenderer getServiceRenderer() {
        ServiceRenderer renderer = (ServiceRenderer)pluginRegistry.getPluginByNameContains("vnd.plugin.mxgraph").getImplementationFor(ServiceRenderer.class);
        if(renderer == null) {
            log.error("The plugin for vnd.plugin.mxgraph returned null for the ServiceRenderer implementation");
            throw new RuntimeException("The plugin for vnd.plugin.mxgraph returned null for the ServiceRenderer implementation");
        }
        return renderer;
    }

    @Override
    public String getServiceViewAsSvg(long serviceId) {
        // The service id is passed through unchanged; every call renders the view afresh through
        // the plugin.
        return getServiceRenderer().renderServiceAsSvg(serviceId);
    }

    @Override
    public Object getProperty(DetachedEntity detObject, String value) {
        return findApi.getProperty(detObject, value);
    }

    /**
     * A default is added only when the element has no property list for that template property or
     * the list is empty. So applying the same template twice adds nothing the second time: a
     * property that already holds one value is skipped, and one with none gets a single property
     * set to the template's default.
     */
    private void createDefaultProperties(CloudElement element, Template template) {
        for (TemplateProperty templateProperty: template.getTemplateProperties()) {
            if (element.getPropertyList(templateProperty) == null ||
                element.getPropertyList(templateProperty).size() <= 0) {
                propertyFacade.create().
                with(templateProperty.getDefaultValue(), templateProperty, element);
            }
        }
    }

    /**
     * The general category constant doubles as the template name. If no such template exists this
     * yields null, which addTemplate ignores.
     */
    private Template getGeneralTemplate() {
        return templateFacade.findByName(PropertyConstants.CATEGORY_GENERAL);
    }

    @Override
    public Set<MixinData> getAllMixinData(DetachedEntity detObject) {
        // A non-Keyed entity returns null with no log entry, whereas getMixinData logs an error
        // for the same case.
        if (!(detObject instanceof Keyed)) return null;

        return mixinManager.getAllMixinDataForObject((Keyed)detObject);
    }

    @Override
    public MixinData getMixinData(DetachedEntity detObject, String mixinName) {
        if (!(detObject instanceof Keyed)) {
            log.error("getMixindata, entity is not a Keyed object");
            return null;
        }

        return mixinManager.getMixinDataForObject((Keyed)detObject, mixinName);
    }

    @Override
    public void saveAllMixinData(DetachedEntity detObject, Set<MixinData> data) {
        // A non-Keyed entity is ignored here without any error or log entry; saveMixinData does
        // the same.
        if (detObject instanceof Keyed) {
            mixinManager.saveAllMixinDataForObject((Keyed)detObject, data);
        }
    }

    @Override
    public void saveMixinData(DetachedEntity detObject, MixinData data) {
        if (detObject instanceof Keyed) {
            mixinManager.saveMixinDataForObject((Keyed)detObject, data);
        }
    }

    /**
     * Capabilities are named here, and findOrCreate makes a new capability for any name not yet
     * known, so unknown names are never rejected.
     */
    @Override
    public void addCapabilities(DetachedCloudElement cloudElement, String... capabilityNames)
            throws VndPersistenceException {
        try {

            CloudElement dbCloudElement = cloudElementFacade.find(cloudElement.getId());
            for (String name: capabilityNames) {
                dbCloudElement.addToCapabilities(capabilityFacade.findOrCreate(name));
            }
        }
        catch (Exception e) {
            throw new VndPersistenceException("Unable to add capabilities", e);
        }
    }

    /**
     * This overload only attaches capabilities that already exist: ids the capability facade does
     * not find are skipped without error.
     */
    @Override
    public void addCapabilities(DetachedCloudElement cloudElement, DetachedCapability... dCaps)
            throws VndPersistenceException {
        try {
            CloudElement realCe = cloudElementFacade.find(cloudElement.getId());
            Capability cap;
            for (DetachedCapability dcap: dCaps) {
                cap = capabilityFacade.find(dcap.getId());
                if (cap != null) {
                    realCe.addToCapabilities(cap);
                }
            }
        }
        catch (Exception e) {
            throw new VndPersistenceException("Unable to add capabilities", e);
        }
    }

    /**
     * Names must be new. The protocol is created as not multi-point with no default bandwidth, and
     * a duplicate name raises an unchecked RuntimeException, since there is no try block here.
     */
    @Override
    public DetachedProtocol createProtocol(String name, boolean cableable) {
        Protocol p = protocolFacade.findByName(name);
        if (p == null) {
            return protocolFacade.create().with(name, cableable, false, null);
        } else {
            throw new RuntimeException("Unable to add protocol, name '"+name+"' already exists.");
        }
    }

    /**
     * An unknown name raises RuntimeException; an existing protocol is deleted through vinny.
     */
    @Override
    public void deleteProtocol(String name) {
        log.debug("deleteProtocol - name = " + name);
        Protocol p = protocolFacade.findByName(name);
        if (p == null) {
            throw new RuntimeException("Unable to delete protocol, name '"+name+"' not found.");
        } else {
            vinny.whack(p);
        }
    }

    /**
     * Same as createProtocol, but the multi-point flag is true and the given default bandwidth,
     * which may be null, is stored.
     */
    @Override
    public DetachedProtocol createMultiPointProtocol(String name, boolean cableAble, Long defaultBandwidth) {
        Protocol p = protocolFacade.findByName(name);
        if (p == null) {
            return protocolFacade.create().with(name, cableAble, true, defaultBandwidth);
        } else {
            throw new RuntimeException("Unable to add protocol, name '"+name+"' already exists.");
        }
    }

    /**
     * Records the carrier relation on both protocols. If either id matches no protocol, nothing is
     * changed and no error is raised.
     */
    @Override
    public void protocolCarriesProtocol(DetachedProtocol carrier, DetachedProtocol carried) {
        Protocol carrierP = protocolFacade.find(carrier.getId());
        Protocol carriedP = protocolFacade.find(carried.getId());
        if (carriedP != null && carrierP != null) {
            carriedP.addToCarriedBy(carrierP);
            carrierP.addToCarries(carriedP);
        }
    }

    /**
     * Each capability the facade returns for a name is removed from the element; a name with no
     * match removes nothing.
     */
    @Override
    public void removeCapabilities(DetachedCloudElement cloudElement, String... capabilityNames)
            throws VndPersistenceException {

        try {
            CloudElement dbCloudElement = cloudElementFacade.find(cloudElement.getId());
            for (String name: capabilityNames) {
                for (Capability cap: capabilityFacade.findByName(name, 1, true)) {
                    dbCloudElement.removeFromCapabilities(cap);
                }
            }
        }
        catch (Exception e) {
            throw new VndPersistenceException("Unable to remove capabilities", e);
        }
    }

    /**
     * Capabilities whose id is not found are skipped; removing one the element does not hold is
     * passed to removeFromCapabilities as is.
     */
    @Override
    public void removeCapabilities(DetachedCloudElement cloudElement, DetachedCapability... capabilities)
            throws VndPersistenceException {

        try {
            CloudElement dbCloudElement = cloudElementFacade.find(cloudElement.getId());
            Capability cap;
            for (DetachedCapability dcap: capabilities) {
                cap = capabilityFacade.find(dcap.getId());
                if (cap != null) {
                    dbCloudElement.removeFromCapabilities(cap);
                }
            }
        }
        catch (Exception e) {
            throw new VndPersistenceException("Unable to remove capabilities", e);
        }
    }

    @Override
    public void associateNodeToDevice(DetachedNode detNode, DetachedDevice detDevice,
                                boolean allowMultipleTies)
            throws VndPersistenceException, MultipleAssociationException {
        // These two lookups run before the try, so their failures are not wrapped in
        // VndPersistenceException.
        Device dev = deviceFacade.find(detDevice.getId());
        Node localNode = nodeFacade.find(detNode.getId());
        try {
            // The device's ties are checked first, then the node's. A tie that already joins this
            // node and device ends the call with no change. With allowMultipleTies false, a device
            // tied to node A and asked to join node B throws. With it true, both loops pass and a
            // second tie is created, so the device is tied to A and B.
            for (NodeDeviceTie t: dev.getNodeDeviceTies()) {
                Node tNode = t.getNode();
                if (localNode.equals(tNode)) {
                    return; // Our desired goal is already achieved
                } else if (!allowMultipleTies) {
                    throw new MultipleAssociationException("Unable to associate because "+
                        "the device is already associated with a different node", null);
                }
            }
            for (NodeDeviceTie t: localNode.getNodeDeviceTies()) {
                Device tDev = t.getDevice();
                if (dev.equals(tDev)) {
                    return; // Our desired goal is already achieved
                } else if (!allowMultipleTies) {
                    throw new MultipleAssociationException("Unable to associate because "+
                        "the node is already associated with a different device", null);
                }
            }
            nodeDeviceTieFacade.create().with(
                    localNode,
                    dev
                );
        } catch (MultipleAssociationException mae) {
            throw mae;
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to associate node to device", e);
        }
    }

    @Override
    public DetachedNetworkInterface createInterfaceForPort(
            DetachedDevicePort detDevicePort,
            long ifSpeedHz,
            boolean allowMultipleIFsPerPort)
            throws VndPersistenceException, MultipleAssociationException, MissingAssociationException {

        try {
            // Looks up the managed device and port description from the ids held by the detached
            // port.
            Device device = deviceFacade.find(detDevicePort.getDevice().getId());
            PortDescription portDescription =
                    portDescriptionFacade.find(detDevicePort.getPortDescription().getId());
            // When multiple interfaces per port are not allowed, any existing interface tie on
            // this device for the same port description stops the call.
            if (!allowMultipleIFsPerPort) {
                for (IfDeviceTie t: device.getIfDeviceTies()) {
                    if (t.getPortDescription().equals(portDescription)) {
                        throw new MultipleAssociationException("Interface already exists for port", null);
                    }
                }
            }
            // The device must already be tied to a node, since the new interface has to belong to
            // one.
            if (device.getNodeDeviceTies().isEmpty()) {
                throw new MissingAssociationException("No node found for device", null);
            }
            // With several node ties, the node comes from the first one the set's iterator yields,
            // so the choice follows the set's iteration order.
            Node node = device.getNodeDeviceTies().iterator().next().getNode();
            Long ifNumber = nodeFacade.getNextInterfaceNumber(node);
            // The interface gets the node's next interface number and the given speed; the two
            // leading with arguments are null, then the new interface is tied to the device and
            // port.
            NetworkInterface nif = networkInterfaceFacade.create().with(null, null, node, ifNumber).with(ifSpeedHz);
            ifDeviceTieFacade.create().with(nif, device, portDescription);
            return nif;
        } catch (MultipleAssociationException e) {
            throw e;
        } catch (MissingAssociationException e) {
            throw e;
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create interface", e);
        }
    }

    @Override
    public DetachedNetworkInterface createNetworkInterface(DetachedNode parentNode, DetachedNetworkInterface nifBag)
        throws VndPersistenceException {
        NetworkInterface nif = null;
        try {
            Node node = nodeFacade.find(parentNode.getId());
            // A missing ifNumber is filled in on the caller's bag itself before copying, so the
            // caller's object also shows the number that was assigned.
            if (nifBag.getIfNumber() == null) {
                nifBag.setIfNumber(nodeFacade.getNextInterfaceNumber(node));
            }
            nif = networkInterfaceFacade.create().with(node).with(nifBag);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create Node in Cloud", e);
        }
        return nif;
    }

    @Override
    public DetachedNetworkInterface createNetworkInterface(DetachedNetworkInterface parentNifDevice, DetachedNetworkInterface nifBag)
        throws VndPersistenceException {
        NetworkInterface nif = null;
        try {
            // The child interface takes the parent's node and is linked to the parent. Its
            // ifNumber comes from the bag as given, because no next number is assigned on this
            // path.
            NetworkInterface parentNif = networkInterfaceFacade.find(parentNifDevice.getId());
            Node node = parentNif.getNode();
            nif = networkInterfaceFacade.create().with(node).with(nifBag).withParentInterface(parentNif);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create Node in Cloud", e);
        }
        return nif;
    }

    @Override
    public void addIpv4AddressToInterface(DetachedNetworkInterface nifDevice, String address) {
        // No try block: failures are not wrapped. findOrCreateAddress makes the address when it
        // does not exist yet, so any string the facade accepts ends up attached.
        NetworkInterface nif = networkInterfaceFacade.find(nifDevice.getId());
        nif.addToAddresses(ipv4AddressFacade.findOrCreateAddress(address));
    }

    @Override
    public void removeIpv4AddressFromInterface(DetachedNetworkInterface nifDevice, String address)
            throws VndPersistenceException {
        try {
            NetworkInterface nif = networkInterfaceFacade.find(nifDevice.getId());
            // An address string that matches no stored address leaves the interface unchanged.
            Address addr = ipv4AddressFacade.findAddress(address);
            if (addr != null) {
                nif.removeFromAddresses(addr);
            }
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to remove address from interface", e);
        }
    }

    @Override
    public void removeIpv4AddressFromInterface(DetachedNetworkInterface nifDevice, DetachedAddress dAddress)
            throws VndPersistenceException {
        try {
            NetworkInterface nif = networkInterfaceFacade.find(nifDevice.getId());
            // The detached address is handed to the facade as it is, and the result is removed
            // from the interface with no null check.
            Address addr = ipv4AddressFacade.find(dAddress);
            nif.removeFromAddresses(addr);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to remove address from interface", e);
        }
    }

    @Override
    public void setIpv4AddressOnNode(DetachedNode dnode, String address) {
        // Sets the node's own address property rather than an interface address, creating the
        // address when it is new; failures are not wrapped.
        Node node = nodeFacade.find(dnode.getId());
        node.setPropAddress(ipv4AddressFacade.findOrCreateAddress(address));
    }

    @Override
    public void dissociateNodeFromDevice(DetachedNode detNode, DetachedDevice detDevice)
            throws VndPersistenceException {
        // Lookups outside the try; failures here are not wrapped.
        Device dev = deviceFacade.find(detDevice.getId());
        Node localNode = nodeFacade.find(detNode.getId());
        try {
            Set<NodeDeviceTie> ties = dev.getNodeDeviceTies();
            // The loop walks an array copy, so deleting ties while looping cannot disturb
            // iteration over the device's set. Every tie between this device and node is deleted,
            // not just the first.
            for (NodeDeviceTie t: ties.toArray(new NodeDeviceTie[0])) {
                Node tNode = t.getNode();
                if (localNode.equals(tNode)) {
                    vinny.whack(t);
                }
            }
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to dissociate node from device", e);
        }
    }

    @Override
    public void associateInterfaceToPort(DetachedNetworkInterface detNetIf, DetachedDevicePort detPort,
            boolean allowMultipleIFTies, boolean allowMultiplePortTies) throws VndPersistenceException, MultipleAssociationException {
        // The three lookups run before the try, so their failures are not wrapped.
        NetworkInterface nif = networkInterfaceFacade.find(detNetIf.getId());
        Device dev = deviceFacade.find(detPort.getDevice().getId());
        PortDescription portDesc = portDescriptionFacade.find(detPort.getPortDescription().getId());
        try {
            // First the interface's ties: a tie to this exact device and port returns at once, and
            // with allowMultipleIFTies false any other tie throws. Then the device's ties,
            // counting only those on the same port: a tie to this interface returns, and with
            // allowMultiplePortTies false a tie to another interface throws. For example, a port
            // already used by interface X, asked for interface Y with both flags false, passes the
            // first loop if Y has no ties and throws in the second.
            for (IfDeviceTie t: nif.getIfDeviceTies()) {
                if (dev.equals(t.getDevice()) && portDesc.equals(t.getPortDescription())) {
                    return; // Our desired goal is already achieved
                } else if (!allowMultipleIFTies) {
                    throw new MultipleAssociationException("Unable to associate because "+
                        "the interface is already associated to different ports", null);
                }
            }
            for (IfDeviceTie t: dev.getIfDeviceTies()) {
                if (!portDesc.equals(t.getPortDescription())) {
                    continue; // A tie on another port of the device does not concern this port
                } else if (nif.equals(t.getNetworkInterface())) {
                    return; // Our desired goal is already achieved
                } else if (!allowMultiplePortTies) {
                    throw new MultipleAssociationException("Unable to associate because "+
                            "the port is already associated to different interfaces", null);
                }
            }
            // Only reached when no matching tie exists and neither flag check failed.
            ifDeviceTieFacade.create().with(nif, dev, portDesc);
        } catch (MultipleAssociationException mae) {
            throw mae;
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to associate interface to port", e);
        }
    }

    @Override
    public void dissociateInterfaceFromPort(DetachedNetworkInterface detNetIf, DetachedDevicePort detPort)
            throws VndPersistenceException {
        networkInterfaceFacade.find(detNetIf.getId());
        Device dev = deviceFacade.find(detPort.getDevice().getId());
        portDescriptionFacade.find(detPort.getPortDescription().getId());
        try {
            Set<IfDeviceTie> ties = dev.getIfDeviceTies();
            // The first tie matching device, port and interface is deleted, and the method returns
            // right away, so the set is not iterated after the removal. If nothing matches, the
            // call ends with no change and no error.
            for (IfDeviceTie t: ties) {
                if (t.getDevice().equals(detPort.getDevice()) &&
                    t.getPortDescription().equals(detPort.getPortDescription()) &&
                    t.getNetworkInterface().equals(detNetIf)) {
                    vinny.whack(t);
                    return;
                }
            }
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to remove interface to port tie", e);
        }
    }

    @Override
    public void deleteRoutingConfiguration(DetachedRoutingConfiguration detachedConfig)
            throws VndPersistenceException {
        try {
            // Found by the detached id and deleted through vinny; any failure, including a lookup
            // failure, is wrapped.
            RoutingConfiguration rc = routingConfigurationFacade.find(detachedConfig.getId());
            vinny.whack(rc);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to delete detachedRoutingConfiguration", e);
        }
    }

    @Override
    public DetachedChannel createChannel(String name, long speed) throws VndPersistenceException {
        DetachedChannel r = null;
        try {
            // Creating the channel, including the name handling done by createWithUniqueName, is
            // left to the facade; its failures are wrapped.
            r = cFacade.createWithUniqueName(name, speed);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create Channel", e);
        }
        return r;
    }

    @Override
    public void deleteChannel(DetachedChannel detChannel) throws VndPersistenceException {
        try {
            // The channel is found by id and deleted through vinny; breakdowns that use it are not
            // touched here.
            Channel channel = cFacade.find(detChannel.getId());
            vinny.whack(channel);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to delete detachedChannel", e);
        }
    }

    @Override
    public DetachedChannelBreakdown createChannelBreakdown(DetachedChannel detParentChannel,
            int whichSubChannel, DetachedChannel detSubChannel) throws VndPersistenceException {
        DetachedChannelBreakdown b = null;
        try {
            // Both channels are looked up by id; whichSubChannel is passed on unchanged to the
            // breakdown facade.
            Channel parentChannel = cFacade.find(detParentChannel.getId());
            Channel subChannel = cFacade.find(detSubChannel.getId());
            // A mismatch throws ClassCastException, which is wrapped below.
            b = (DetachedChannelBreakdown) cfbFacade.create(parentChannel, whichSubChannel, subChannel);
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to create channel breakdown", e);
        }
        return b;
    }

    @Override
    public void deleteChannelBreakdown(DetachedChannel detParentChannel,
            DetachedChannel detSubChannel) throws VndPersistenceException {
        // These lookups run before the try, so their failures are not wrapped.
        Channel parentChannel = cFacade.find(detParentChannel.getId());
        Channel subchannel = null;
        if (detSubChannel != null) {
            subchannel = cFacade.find(detSubChannel.getId());
        }
        try {
            // A null sub channel deletes every breakdown of the parent. Otherwise only breakdowns
            // whose sub channel equals the given one are deleted: for example, a parent split into
            // sub channels A and B, given B, keeps A's breakdown and loses B's.
            for (ChannelBreakdown breakdown : cfbFacade.findByParentChannel(parentChannel)) {
                if (subchannel == null || breakdown.getSubChannel().equals(subchannel)) {
                    vinny.whack(breakdown);
                }
            }
        } catch (Exception e) {
            throw new VndPersistenceException("Unable to delete channel breakdown", e);
        }
    }

}
