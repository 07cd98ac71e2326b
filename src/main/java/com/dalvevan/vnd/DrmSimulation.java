/*
 * Builds sample network and facility data into a cloud. Each sample is a method marked @Simulation
 * that takes the target Cloud. getSimulationNames and simulateDiscovery find those methods by
 * reflection over this class's own declared methods, and then consult every DrmSimulationProvider
 * the plugin registry returns, so plugins can add samples that are reached the same way. The
 * samples build logical objects (nodes, interfaces, links, paths, sites) through the private
 * helpers and entity facades, and physical objects (plans, chassis, cards, patch panels,
 * wallplates, cables) through the VFD and cabler command beans. Within a sample, nodes come before
 * their interfaces, interfaces before links, links before the paths and sublinks that use them,
 * and cables before the ties that pair them with links.
 */
package com.dalvevan.vnd;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.library.LibrarySearchFilter;
import com.dalvevan.api.vnd.EthernetBandwidthEnum;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.api.vnd.exception.LinkingException;
import com.dalvevan.api.vnd.reference.network.IfConnectionBehavior;
import com.dalvevan.vfd.CablerCommandsLocal;
import com.dalvevan.vfd.CablerException;
import com.dalvevan.vfd.ConnectorPair;
import com.dalvevan.vfd.VfdCommandsLocal;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.model.CardModel;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.RackModel;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.library.LibraryLocal;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.cloud.PropertyFacadeLocal;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.cloud.TemplateFacadeLocal;
import com.dalvevan.vnd.entity.cloud.TemplateProperty;
import com.dalvevan.vnd.entity.facility.CableFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;
import com.dalvevan.vnd.entity.facility.EquipmentFacadeLocal;
import com.dalvevan.vnd.entity.facility.PlanFacadeLocal;
import com.dalvevan.vnd.entity.facility.RacewayFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegionFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdModelFacadeLocal;
import com.dalvevan.vnd.entity.facility.WallplateFacadeLocal;
import com.dalvevan.vnd.entity.network.IfDeviceTieFacadeLocal;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkCableTieFacadeLocal;
import com.dalvevan.vnd.entity.network.LinkPath;
import com.dalvevan.vnd.entity.network.LinkPathFacadeLocal;
import com.dalvevan.vnd.entity.network.NetworkInterface;
import com.dalvevan.vnd.entity.network.NetworkInterfaceFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeDeviceTieFacadeLocal;
import com.dalvevan.vnd.entity.network.NodeFacadeLocal;
import com.dalvevan.vnd.entity.network.Site;
import com.dalvevan.vnd.entity.network.SiteFacadeLocal;
import com.dalvevan.vnd.entity.network.SublinkFacadeLocal;
import com.dalvevan.vnd.entity.plugin.Plugin;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.vndsu.ProvisioningServiceTempLocal;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * Besides the logger and two rate constants, every field is a container-injected bean reference.
 * Each simulation therefore holds the objects it builds only in local variables, and nothing it
 * creates is kept on the bean between calls.
 */
@Stateless
public class DrmSimulation implements DrmSimulationLocal {
    private static final Logger log = Logger.getLogger(DrmSimulation.class);

    /**
     * Creates the property entities that createDefaultProperties attaches, one for each template
     * property of a new element.
     */
    @EJB
    private PropertyFacadeLocal propertyFacade;
    /**
     * Looks up templates by name within the cloud's plugin. myCreateNode uses it for General, and
     * the samples use it for Router, Switch and Hub.
     */
    @EJB
    private TemplateFacadeLocal templateFacade;
    /**
     * Creates the NetworkInterface entities for both myCreateInterface overloads.
     */
    @EJB
    private NetworkInterfaceFacadeLocal networkInterfaceFacade;
    /**
     * Creates the Node entities in both myCreateNode overloads.
     */
    @EJB
    private NodeFacadeLocal nodeFacade;
    /**
     * Used only by oldFaithful, to obtain the five named sites.
     */
    @EJB
    private SiteFacadeLocal siteFacade;
    /**
     * Read only by oldFaithful, which logs the site names returned once the sites have been added.
     */
    @EJB
    private ProvisioningServiceTempLocal provisioningService;
    /**
     * Creates the actual links for myCreateLink. Its LinkingException is caught there and turned
     * into a null result.
     */
    @EJB
    private LinkabilityLocal linkabilityBean;
    /**
     * Turns the protocol string given to myCreateLink into the tag object passed on to the link.
     */
    @EJB
    private LinkTagFactoryApiLocal linkTagFactoryApi;
    /**
     * Supplies the DrmSimulationProvider implementations. Name listing and dispatch consult them
     * after this class's own annotated methods.
     */
    @EJB
    private PluginRegistryLocal pluginRegistry;
    /**
     * Searched by testLibrary for rack specifications that match a name filter.
     */
    @EJB
    private LibraryLocal library;
    /**
     * Turns a library reference and version into the RackModel entity in testLibrary.
     */
    @EJB
    private VfdModelFacadeLocal modelFacade;
    /**
     * Creates the rack in testLibrary.
     */
    @EJB
    private RackFacadeLocal rackFacade;
    /**
     * Creates both regions in regionTest.
     */
    @EJB
    private RegionFacadeLocal regionFacade;
    /**
     * Creates the raceway in racewayTest.
     */
    @EJB
    private RacewayFacadeLocal racewayFacade;
    /**
     * Resolves chassis keys to Device entities and lists each chassis's slots.
     */
    @EJB
    private DeviceFacadeLocal deviceFacade;
    /**
     * Resolves wallplate, patch panel and card keys to their Equipment entities.
     */
    @EJB
    private EquipmentFacadeLocal equipmentFacade;
    /**
     * Most facility work in the cable samples goes through this bean: finding and creating plans,
     * finding models by name, creating equipment from a library key, placing equipment on a plan,
     * and seating cards in slots. Each create call returns a key whose id a facade then resolves
     * to the entity.
     */
    @EJB
    private VfdCommandsLocal vfdCommands;
    /**
     * Lays cables between connectors, either from suggested pairs (autoCableWallPlates, then
     * connectWithCables) or one at a time (connectWithCable). Failures arrive as CablerException.
     */
    @EJB
    private CablerCommandsLocal cablerCommands;
    /**
     * Resolves a new plan key to its Plan entity in both cable samples.
     */
    @EJB
    private PlanFacadeLocal planFacade;
    /**
     * Lists a wallplate's connectors on a given face for simpleCableTest.
     */
    @EJB
    private WallplateFacadeLocal wallplateFacade;

    /**
     * Resolves the cable keys returned by connectWithCable into Cable entities for the link-cable
     * ties.
     */
    @EJB
    private CableFacadeLocal cableFacade;
    /**
     * Pairs each hop link with the cable laid for it in LinkToCableTest.
     */
    @EJB
    private LinkCableTieFacadeLocal linkCableTieFacade;
    /**
     * Creates the LinkPath entities that hang off an end-to-end link in LinkToCableTest.
     */
    @EJB
    private LinkPathFacadeLocal linkPathFacade;
    /**
     * Creates each hop of a path from a link's first and last tie, the path and a position.
     */
    @EJB
    private SublinkFacadeLocal sublinkFacade;

    /**
     * Ties a node to its chassis and to its card.
     */
    @EJB
    private NodeDeviceTieFacadeLocal nodeDeviceTieFacade;

    /**
     * Ties an interface to a card and one of that card's ports.
     */
    @EJB
    private IfDeviceTieFacadeLocal IfDeviceTieFacade;



    /**
     * Rate units in bits per second: kbps is 1000, so Mbps is 1000 × 1000 = 1,000,000.
     */
    final static private long kbps = 1000;
    final static private long Mbps = kbps * kbps;

    /**
     * Fetches a rack specification from the library and creates one rack that uses its model.
     */
    @Simulation(name = "Test Library")
    private void testLibrary(Cloud cloud) {

        List<SpecDescriptionKey> descs = library.listSpecDescriptions(LibrarySearchFilter.createRackFilter("Pink Rack 2000"));
        // Only the first match is used. An empty result throws IndexOutOfBoundsException here,
        // before anything has been created.
        SpecDescriptionKey desc = descs.get(0);
        // The spec's library reference and version select the model. The cast needs the facade to
        // return a RackModel, otherwise it throws ClassCastException.
        RackModel model = (RackModel) modelFacade.findOrCreate(desc.getLibraryReference(), desc.getVersion());
        log.debug("testLibrary: rackModel is " + model.getId());

        // The rack is created first and only then given its model and display name. The id logged
        // next is the one the facade assigned at creation.
        Rack rack = rackFacade.create();
        rack.setModel(model);
        rack.setUserDisplayName("My new rack");
        log.debug("testLibrary: new rack id is " + rack.getId());
    }

    /**
     * Builds a fixed topology of four hubs, four switches and one router joined by ten links. It
     * then adds five sites and places node1 and router1 in the Tulsa site.
     */
    @Simulation(name="Old Faithful")

    private void oldFaithful(Cloud cloud) {
        final String ethernet = "Ethernet";

        // 1 × Mbps × 1000 = 1,000,000 × 1000 = 1,000,000,000 bits per second. This value is used
        // for every interface and every link in this sample.
        final long mps1000 = 1 * Mbps * 1000;

        Plugin plugin = cloud.getPlugin();
        // Templates are looked up within the cloud's plugin. myCreateNode reads each template's
        // properties and name, so every lookup must yield a template. Router and Switch are
        // ordinary local variables despite their capitals.
        Template Router = templateFacade.findByNameForPlugin("Router", plugin);
        Template Switch = templateFacade.findByNameForPlugin("Switch", plugin);
        Template hub = templateFacade.findByNameForPlugin("Hub", plugin);

        // node1 to node4 get the Hub template, switch1 to switch4 the Switch template, and router1
        // the Router template. Each node also gets General inside myCreateNode.
        Node node1 = myCreateNode(cloud, "node1", hub);
        Node node2 = myCreateNode(cloud, "node2", hub);
        Node node3 = myCreateNode(cloud, "node3", hub);
        Node node4 = myCreateNode(cloud, "node4",  hub);

        Node switch1 = myCreateNode(cloud,  "switch1",  Switch);
        Node switch2 = myCreateNode(cloud, "switch2",  Switch);
        Node switch3 = myCreateNode(cloud, "switch3",  Switch);
        Node switch4 = myCreateNode(cloud, "switch4", Switch );

        Node router1 = myCreateNode(cloud,  "router1", Router);

        //  myCreateInterface(parent, node, number, bandwidth)
        NetworkInterface n1i1 = myCreateInterface(null, node1, 1, mps1000);
        NetworkInterface n2i1 = myCreateInterface(null, node2, 1, mps1000);
        NetworkInterface n3i1 = myCreateInterface(null, node3, 1, mps1000);
        // node3 and node4 get a second interface each, so each sits on two links. node3 uses l5
        // and l8, and node4 uses l6 and l10.
        NetworkInterface n3i2 = myCreateInterface(null, node3, 2, mps1000);
        NetworkInterface n4i1 = myCreateInterface(null, node4, 1, mps1000);
        NetworkInterface n4i2 = myCreateInterface(null, node4, 2, mps1000);

        NetworkInterface s1i1 = myCreateInterface(null, switch1,1,mps1000);
        NetworkInterface s1i2 = myCreateInterface(null, switch1,2,mps1000);
        NetworkInterface s1i3 = myCreateInterface(null, switch1,3,mps1000);

        NetworkInterface s2i1 = myCreateInterface(null, switch2,1,mps1000);
        // switch2 nests interfaces: 1000 and 1001 are children of interface 1, and 1002 and 1003
        // are children of 1001. This gives a three-level tree under s2i1, numbered apart from the
        // top-level interfaces 1 to 3.
        NetworkInterface s2p1 = myCreateInterface(s2i1, switch2, 1000,mps1000);
        NetworkInterface s2i12 = myCreateInterface(s2i1, switch2,1001,mps1000);
        NetworkInterface s2i121 = myCreateInterface(s2i12, switch2,1002,mps1000);
        NetworkInterface s2i122 = myCreateInterface(s2i12, switch2,1003,mps1000);
        NetworkInterface s2i2 = myCreateInterface(null, switch2,2,mps1000);
        NetworkInterface s2i3 = myCreateInterface(null, switch2,3,mps1000);

        NetworkInterface s3i1 = myCreateInterface(null, switch3,1,mps1000);
        NetworkInterface s3i2 = myCreateInterface(null, switch3,2,mps1000);
        NetworkInterface s3i3 = myCreateInterface(null, switch3,3,mps1000);

        NetworkInterface s4i1 = myCreateInterface(null, switch4,1,mps1000);
        NetworkInterface s4i2 = myCreateInterface(null, switch4,2,mps1000);

        NetworkInterface r1i1 = myCreateInterface(null, router1,1,mps1000);
        NetworkInterface r1i2 = myCreateInterface(null, router1,2,mps1000);

        // Every link below runs at the interfaces' rate, with oversubscription 1.2.
        //myCreateLink(ifA, ifZ, protocol, bandwidth, oversub)
        Link l1 = myCreateLink(n1i1, s1i1, ethernet,mps1000, 1.2);
        // The chain runs node1 and node2 through switch1 to router1, and router1 to switch2. From
        // switch2 it goes to node3 and node4, and through nested interface 1002 to switch3.
        // switch3 then leads to node3 and switch4, and switch4 back to node4.
        Link l2 = myCreateLink(s1i2, n2i1, ethernet, mps1000, 1.2);
        Link l3 = myCreateLink(s1i3, r1i1, ethernet, mps1000, 1.2);
        Link l4 = myCreateLink(r1i2, s2i1, ethernet, mps1000, 1.2);
        Link l5 = myCreateLink(n3i1, s2i2, ethernet, mps1000, 1.2);
        Link l6 = myCreateLink(s2i3, n4i1, ethernet, mps1000, 1.2);
        // l7 attaches at s2i121, the grandchild interface 1002 on switch2, rather than at a
        // top-level interface.
        Link l7 = myCreateLink(s2i121, s3i1, ethernet, mps1000, 1.2);
        Link l8 = myCreateLink(n3i2, s3i2, ethernet, mps1000, 1.2);
        Link l9 = myCreateLink(s3i3, s4i1, ethernet, mps1000, 1.2);
        Link l10 = myCreateLink(s4i2, n4i2, ethernet, mps1000, 1.2);

        // add a site

        log.debug("Add sites");
        // Only the Tulsa result is kept. The results of the other four calls are discarded.
        Site tulsa = siteFacade.findOrCreate("Tulsa");
        siteFacade.findOrCreate("Bern");
        siteFacade.findOrCreate("Gothemburg");
        siteFacade.findOrCreate("Shangri-La");
        siteFacade.findOrCreate("Timbuktu");

        // List sites
        log.debug("getSites:");
        // getSites returns site names as strings, and each is logged on its own tab-indented line.
        for (String name : provisioningService.getSites()) {
            log.debug("\t" + name);
        }

        log.debug("put node1 and router1 in Tulsa");

        // with(tulsa) is called on the two node entities, using the site held from the first
        // findOrCreate call.
        node1.with(tulsa);
        router1.with(tulsa);
    }

    /**
     * Applies a template's defaults to a new element. First, if the element is a Node and the
     * template groups interface connections by default, the node's interface connection behaviour
     * becomes CONNECTED. Then one property is created for each template property, carrying that
     * property's default value and linked to both the template property and the element; a
     * template with no properties adds none. The behaviour is only ever set to CONNECTED here,
     * never reset, so running this for General and then for a second template keeps CONNECTED if
     * either template asks for it.
     */
    private void createDefaultProperties(CloudElement element, Template template) {

        if (element instanceof Node && template.isDefaultIFConnectionGrouped()) {
            Node node = (Node) element;
            node.setIfConnectionBehavior(IfConnectionBehavior.CONNECTED);
        }

        for (TemplateProperty templateProperty : template.getTemplateProperties()) {
            propertyFacade.create()
                    .with(
                            templateProperty.getDefaultValue(),
                            templateProperty,
                            element);
        }

    }
    //myCreateInterface(name, parentIf, node, number, bandwidth)
    private NetworkInterface myCreateInterface(String name, NetworkInterface parentIf, Node node, long  ifNumber, long bandwidth) {
        return networkInterfaceFacade.create()
                .with(name, parentIf, node, ifNumber)
                .with(bandwidth);
    }

    /**
     * Same as the named overload but with a null name. oldFaithful uses this form, while
     * LinkToCableTest uses the named one.
     */
    private NetworkInterface myCreateInterface(NetworkInterface parentIf, Node node, long  ifNumber, long bandwidth) {
        return networkInterfaceFacade.create()
                .with(null, parentIf, node, ifNumber)
                .with(bandwidth);
    }


    /**
     * Creates a named node in the cloud and attaches the plugin's General template, then the given
     * template. It creates default properties for both in that same order, and takes the node type
     * from the template's name rather than from a separate argument. General is looked up again on
     * every call.
     */
    @Override
    public Node myCreateNode(Cloud cloud, String name, Template template) {
        Plugin plugin = cloud.getPlugin();
        Template general = templateFacade.findByNameForPlugin("General", plugin);

        Node node = nodeFacade.create()
                .with(cloud, name);
        node.addToTemplates(general);
        node.addToTemplates(template);

        createDefaultProperties(node, general);
        createDefaultProperties(node, template);
        node.setNodeType(template.getName());
        return node;
    }

    @Override
    public Node myCreateNode(Cloud cloud, String name, String nodetype) {
        Plugin plugin = cloud.getPlugin();
        Template general = templateFacade.findByNameForPlugin("General", plugin);
        Node node = nodeFacade.create()
                .with(cloud, name);
        node.addToTemplates(general);
        createDefaultProperties(node, general);
        node.setNodeType(nodetype);
        return node;
    }



    /**
     * Connects i1 to i2 with the given bandwidth in bits per second and oversubscription factor,
     * tagged by protocol. A LinkingException is logged and null is returned. In LinkToCableTest
     * that null would surface later, as a NullPointerException at setName or getFirstTie on the
     * missing link. Other runtime exceptions from connect pass through uncaught.
     */
    private Link myCreateLink(NetworkInterface i1, NetworkInterface i2, String protocol, long bandwidth, double oversubscription) {
        try {
            return linkabilityBean.connect(bandwidth, oversubscription, linkTagFactoryApi.makeTag(protocol), i1, i2, true);
        } catch (LinkingException ex) {
            log.error("Unable to create link", ex);
        }
        return null;
    }

    @Override
    public List<String> getSimulationNames() {
        List<String> names = new ArrayList<String>();
        // getDeclaredMethods returns methods in no particular order, so the local names can come
        // back in any order.
        for (Method m : this.getClass().getDeclaredMethods()) {
            Simulation s = m.getAnnotation(Simulation.class);
            if (s != null) names.add(s.name());
        }

        // The registry is called with null as its first argument, and every implementation it
        // returns is asked for its names.
        for (DrmSimulationProvider provider : pluginRegistry.getImplementationsFor(null, DrmSimulationProvider.class)) {
            names.addAll(provider.getSimulationNames());
        }

        return names;
    }

    @Override
    public boolean simulateDiscovery(String simulationName, Cloud cloud) throws Exception {
        for (Method m : this.getClass().getDeclaredMethods()) {
            Simulation s = m.getAnnotation(Simulation.class);
            if (s != null && s.name().equalsIgnoreCase(simulationName)) {
                // invoke passes the cloud as the only argument, so an annotated method must take
                // exactly one Cloud parameter, or invoke throws IllegalArgumentException. An
                // exception thrown inside the simulation comes back wrapped in
                // InvocationTargetException.
                m.invoke(this,cloud);
                return true;
            }
        }
        for (DrmSimulationProvider provider : pluginRegistry.getImplementationsFor(null, DrmSimulationProvider.class)) {
            // Providers are asked in the order the registry returns them, and the first one that
            // returns true ends the search. A false moves on to the next provider.
            if (provider.simulateDiscovery(simulationName, cloud)) {
                return true;
            }
        }
        throw new Exception("No simulation found with name " + simulationName);
    }

    /**
     * Creates two regions. The first is a rectangle with opposite corners (0,0,0) and (1,1,0), a
     * unit square in the z = 0 plane. The second is a polygon through three points, a right
     * triangle with area 0.5, half the square.
     */
    @Simulation(name="regionTest")
    public void regionTest(Cloud cloud) {

        Region r1 = regionFacade.create();
        Region r2 = regionFacade.create();

        r1.setUserDisplayName("Region rectangle");
        r2.setUserDisplayName("Region polygon");

        // The polygon is a list of three Point3d vertices, all at z = 0, and is built in full
        // before setPolygon receives it.
        ArrayList<Point3d> polygon = new ArrayList<Point3d>();

        polygon.add(new Point3d(0.0,0.0,0.0));
        polygon.add(new Point3d(1.0,1.0,0.0));
        polygon.add(new Point3d(0.0,1.0,0.0));

        r1.setRectangle(new Point3d(0.0,0.0,0.0),new Point3d(1.0,1.0,0.0));
        r2.setPolygon(polygon);

    }

    /**
     * Creates one raceway whose outline is the same three-point triangle as the region polygon:
     * (0,0,0), (1,1,0) and (0,1,0).
     */
    @Simulation(name="racewayTest")
    public void racewayTest(Cloud cloud) {

        Raceway r1 = racewayFacade.create();


        r1.setUserDisplayName("Raceway polygon");

        ArrayList<Point3d> polygon = new ArrayList<Point3d>();

        polygon.add(new Point3d(0.0,0.0,0.0));
        polygon.add(new Point3d(1.0,1.0,0.0));
        polygon.add(new Point3d(0.0,1.0,0.0));


        r1.setPolygon(polygon);

    }

    /**
     * Builds a physical cabling example in a new plan: four wallplates, one patch panel, and a
     * chassis holding one card. Wallplates are cabled to the patch panel from the cabler's
     * suggestions. Then each patch panel position whose back connector is mated gets a cable from
     * its front connector to a card port. Each library lookup takes the first hit and throws
     * IndexOutOfBoundsException when there is none.
     */
    @Simulation(name="Basic Cable Test")
    public void simpleCableTest(Cloud cloud) {

        // x, y and z never change, so every piece of equipment is placed at the same point (0, 0,
        // 0) on the plan.
        double x = 0;
        double y = 0;
        double z = 0;

        List<NamedKey> planKeys = vfdCommands.findPlansByName("Cable Simulation%", 100, true); // get list of matching plans
        Plan planObj = null;
        NamedKey planKey = null;

        // create a plan to contain our cable simulation
        planKey = vfdCommands.createPlan("Cable Simulation "+Integer.toString(planKeys.size()+1));
        planObj = planFacade.find(planKey.getId());

        // create wallplates to terminate the cable
        List<NamedKey> wallplatesLib = vfdCommands.findWallplateModelsByName("Quad RJ45 Wallplate", 1, true); // get list of matching wallplate models
        NamedKey wpLibKey = wallplatesLib.get(0); // get the library key

        List<Key> wallplateKeys = new ArrayList<>(4);
        List<Equipment> wallplates = new ArrayList<>(4);

        // Four wallplates are created from the same library model. wallplateKeys and wallplates
        // are filled in step, so index i in both lists refers to the same wallplate.
        for (int i=0; i< 4; i++) {
            wallplateKeys.add(vfdCommands.createWallplate("Sim Quad Wallplate"+Integer.toString(i), wpLibKey)); // create the wallplate
            wallplates.add(equipmentFacade.find(wallplateKeys.get(i).getId()));
        }

        // create patch panel to terminate the cable
        List<NamedKey> patchPanelsLib = vfdCommands.findPatchPanelModelsByName("24 Port Patch Panel", 1, true); // get list of matching patch panel models
        NamedKey ppLibKey = patchPanelsLib.get(0); // get the library key

        // Only one patch panel is created. It is the only target offered to autoCableWallPlates
        // and the A end of every cable the grid loop lays.
        NamedKey myPatchPanel = vfdCommands.createPatchPanel("Sim 24Port Patch Panel", ppLibKey); // create the patch panel
        Equipment patchPanelObj = equipmentFacade.find(myPatchPanel.getId());

        // create a chassis to contain the card
        List<NamedKey> chassisLib = vfdCommands.findChassisModelsByName("WS-C6509", 1, true); // get list of matching chassis models
        NamedKey chassisLibKey = chassisLib.get(0); // get the library key

        // The chassis exists only to hold the card. Its first slot receives the card once
        // equipment is on the plan.
        NamedKey myChassis = vfdCommands.createChassis("Sim WS-C6509 Chassis", chassisLibKey);
        Device chassisObj = deviceFacade.find(myChassis.getId());

        // example of how to use a card in a container
        List<NamedKey> cardsLib = vfdCommands.findCardModelsByName("WS-X6348-RJ-45", 1, true); // get list of matching card models
        NamedKey cardLibKey = cardsLib.get(0); // get the library key

        NamedKey myCard = vfdCommands.createCard("Sim 48 RJ45 Port Card", cardLibKey); // create the card
        Equipment cardObj = equipmentFacade.find(myCard.getId());

        List<NamedKey> cableLib = vfdCommands.findCableModelsByName("Ethernet Cable", 1, true); // get list of matching cable models
        NamedKey cableLibKey = cableLib.get(0); // get the library key

        // add equipment to the plan to represent the devices graphically
        for(int i=0; i< wallplates.size(); i++) {
            vfdCommands.addEquipmentToPlan(wallplateKeys.get(i), planKey, x, y, z);
        }

        vfdCommands.addEquipmentToPlan(myPatchPanel, planKey, x, y, z);
        vfdCommands.addEquipmentToPlan(myChassis, planKey, x, y, z);

        // The slot collection is copied into a list so it can be indexed. A chassis with no slots
        // throws IndexOutOfBoundsException at get(0).
        List<SlotDescription> chassisSlots = new ArrayList<>(deviceFacade.getSlots(chassisObj));
        SlotDescription sd = chassisSlots.get(0); // using a simple example and just take the first slot for this model

        // Seats the card in the chassis's first slot before any of the card's ports are cabled.
        vfdCommands.addCardToSlot(myCard, myChassis, sd.getKey()); // add card to chassis so we have the card in a chassis slot
        List<Connector> connectors = new ArrayList<>(4);
        // Only the first wallplate's back-face connectors are gathered, but all four wallplate
        // keys are passed to autoCableWallPlates together with these connector keys.
        connectors.addAll(wallplateFacade.getConnectors(((Wallplate) wallplates.get(0)), Face.BACK)); // get a list of the connectors for the back face of the wallplate

        List<Key> connectorKeys = new ArrayList<>(connectors.size());

        log.debug("Wallplate Connectors: "+Integer.toString(connectors.size()));
        // connectorKeys mirrors connectors one for one, in the same order.
        for (int i=0; i < connectors.size(); i++) {
            connectorKeys.add(connectors.get(i).getKey());
        }

        List<NamedKey> cables = null;
        List<ConnectorPair> wiring = null;

        log.debug("Wallplate Connector Keys: "+Integer.toString(connectorKeys.size()));
        List<Key> ppKeys = new ArrayList<>(1);
        ppKeys.add(myPatchPanel);

        // get suggestions on what to connect; this is what would be returned to give the user
        // feedback on where to place a cable
        try {
            // If this fails, a warning is logged and wiring stays null. That null is still passed
            // to connectWithCables below; the method does not stop at this point.
            wiring = cablerCommands.autoCableWallPlates(wallplateKeys, connectorKeys, ppKeys);
        } catch (CablerException ex) {
            log.warn("autoCableWallPlates failed: "+ex.getMessage(), ex);
        }

        // connect the suggestions returned by autoCableWallPlates with a library cable model
        try {
            // Unlike the step above, a failure here ends the whole simulation, so no patch panel
            // to card cables are laid.
            cables = cablerCommands.connectWithCables(wiring, cableLibKey);
        } catch (CablerException ex) {
            log.warn("connectWithCables failed: "+ex.getMessage(), ex);
            return;
        }

        // The card's model must be a CardModel; a model of another kind throws ClassCastException
        // here.
        CardModel cm = (CardModel) cardObj.getModel();
        // A model of another kind fails at run time with ClassCastException.
        JunctionArrayModel jam = (JunctionArrayModel) patchPanelObj.getModel();
        // Both faces come back as [row][col] grids from the same patch panel model, so the same
        // two indices pick the front and back connector of one panel position.
        JunctionConnector[][] ppConnectors = jam.getConnectorArray(Face.FRONT); // get the connectors on the front face of the patch panel
        JunctionConnector[][] backConnectors = jam.getConnectorArray(Face.BACK); // get the connectors on the back face of the patch panel
        List<PortDescription> ports = new ArrayList<PortDescription>(cm.getPorts());
        // Matings are read once, after connectWithCables. The loop therefore sees the wallplate
        // cables just laid, but not the cables it adds itself.
        List<Mating> matings = new ArrayList<Mating>(patchPanelObj.getAllMatings());
        int rows = jam.getNumRows();
        int cols = jam.getNumColumns();
        log.debug("jam: ["+Integer.toString(cols)+","+Integer.toString(rows)+"]");

        // Walks the panel column by column, and row by row within each column. At each position it
        // looks up the back connector. If any patch panel mating has that connector at either end,
        // the front connector at the same position becomes the A end, and a cable joins it to the
        // first connector of the matching card port. Positions whose back connector is not mated
        // get no cable.
        for(int col=0; col < cols; col++) {
            for (int row=0; row < rows; row++) {
                log.debug("processing: "+Integer.toString(col)+","+Integer.toString(row));
                Connector aConn = null;
                Connector backConn = backConnectors[row][col];
                // The card port index is col × rows + row + 1. For example, col 0 and row 0 give
                // port 1, and col 2 and row 1 give 2 × rows + 2. The card needs at least rows × cols
                // + 1 ports, or this throws IndexOutOfBoundsException.
                List<PortConnectorAsg> asgs = new ArrayList<>(ports.get(col*rows + row + 1).getPortConnectorAsgs());
                // Only the port's first connector assignment is used; a port with no assignment
                // throws IndexOutOfBoundsException.
                Connector zConn = asgs.get(0).getPortConnector();
                log.debug("Looking at pp matings:");
                // The first mating that touches backConn ends the search. Both branches pick the
                // same front connector, so which end matched does not change the result.
                for (Mating m : matings) {
                    // The log line reads both equipments and both connectors of every mating it
                    // looks at, so each of them must be non-null for the loop to go on.
                    log.debug("matings: AEq("+m.getAEquipment().getName()+") : ACon("+m.getAConnector().getLabel()+") -> ZCon("+m.getZConnector().getLabel()+") : ZEq("+m.getZEquipment().getName()+")");
                    if (m.getAConnector().equals(backConn)) {
                        aConn = ppConnectors[row][col];
                        break;
                    } else if (m.getZConnector().equals(backConn)) {
                        aConn = ppConnectors[row][col];
                        break;
                    }
                }

                // aConn is still null when no mating was found, and that position is skipped.
                if (aConn != null) {
                    log.debug("aConn: "+aConn.getLabel());
                    log.debug("zConn: "+zConn.getLabel());
                    // Cable names can repeat across positions. Col 0, row 1 and col 1, row 0 both
                    // give 1 × 2 = 2 × 1 = 2, so both cables are named cableSim-2.
                    try{
                        // The cable is named after the product (col+1) × (row+1), so col 2,
                        // row 1 gives "cableSim-6".
                        cablerCommands.connectWithCable(myPatchPanel, aConn.getKey(), myCard, zConn.getKey(), "cableSim-"+Integer.toString((col+1)*(row+1)), cableLibKey);
                    } catch (CablerException ex) {
                        // A failed cable ends the method at once. Cables laid at earlier positions
                        // stay in place.
                        log.warn("connectWithCables failed: "+ex.getMessage(), ex);
                        return;
                    }
                }
            }
        }
    }

    /**
     * creates a couple of cables and a bunch of links and manually stitches the links and sublinks together using cables by creating a LinkCableTie
     *
     * @param cloud      parent cloud of the CloudElements
     */

    @Simulation(name = "Link-Cable Simulation")
    public void LinkToCableTest(Cloud cloud) {
        // All nineteen hub nodes use the plugin's Hub template.
        Plugin plugin = cloud.getPlugin();
        Template hub = templateFacade.findByNameForPlugin("Hub", plugin);

        // Rates in bits per second: 64,000 at the DS0 ends, 1,000,000 at the DS1 ends and
        // 44,000,000 on the DS3 hubs. Every interface and link below takes one of these three
        // values.
        final long DS0Rate = 64000;
        final long DS1Rate = 1000000;
        final long DS3Rate = 44000000;
        final String ethernet = "Ethernet";
        EthernetBandwidthEnum.ETHERNET10g.getBandwidth();


        // Nineteen hubs in all: the backbone a1 to a6, two bypass chains b1–b2 and c1–c3, and
        // pairs 2, 3, 4 and 5, whose -1 and -2 members are later joined by end-to-end links.
        Node LCS5_1 = myCreateNode(cloud, "LCS5-1 Hub", hub);
        Node LCS4_1 = myCreateNode(cloud, "LCS4-1 Hub", hub);
        Node LCS3_1 = myCreateNode(cloud, "LCS3-1 Hub", hub);
        Node LCS1a_1 = myCreateNode(cloud, "LCS1-a1 Hub", hub);
        Node LCS1a_2 = myCreateNode(cloud, "LCS1-a2 Hub", hub);
        Node LCS1a_3 = myCreateNode(cloud, "LCS1-a3 Hub", hub);
        Node LCS1a_4 = myCreateNode(cloud, "LCS1-a4 Hub", hub);
        Node LCS1a_5 = myCreateNode(cloud, "LCS1-a5 Hub", hub);
        Node LCS1a_6 = myCreateNode(cloud, "LCS1-a6 Hub", hub);

        Node LCS3_2 = myCreateNode(cloud, "LCS3-2 Hub", hub);
        Node LCS4_2 = myCreateNode(cloud, "LCS4-2 Hub", hub);
        Node LCS5_2 = myCreateNode(cloud, "LCS5-2 Hub", hub);
        Node LCS1b_1 = myCreateNode(cloud, "LCS1-b1 Hub", hub);
        Node LCS1b_2 = myCreateNode(cloud, "LCS1-b2 Hub", hub);

        Node LCS1c_1 = myCreateNode(cloud, "LCS1-c1 Hub", hub);
        Node LCS1c_2 = myCreateNode(cloud, "LCS1-c2 Hub", hub);
        Node LCS1c_3 = myCreateNode(cloud, "LCS1-c3 Hub", hub);

        Node LCS2_1 = myCreateNode(cloud, "LCS2-1 Hub", hub);
        Node LCS2_2 = myCreateNode(cloud, "LCS2-2 Hub", hub);


        // create interfaces from LCS5-1
        NetworkInterface LSC5_1_iDS0_1 = myCreateInterface("51-i1",  null, LCS5_1, 1, DS0Rate);

        // create interfaces from LCS4-1
        NetworkInterface LSC4_1_iDS1_1 = myCreateInterface("41-i1",  null, LCS4_1, 1, DS1Rate);

        // create interfaces from LCS3-1
        NetworkInterface LSC3_1_iDS1_1 = myCreateInterface("31-i1",  null, LCS3_1, 1, DS1Rate);
        NetworkInterface LSC3_1_iDS1_2 = myCreateInterface("31-i2",  null, LCS3_1, 2, DS1Rate);

        // create interfaces from LCS1a-1 hub
        NetworkInterface LCS1a_1_i1 = myCreateInterface("a1-i1", null, LCS1a_1, 1, DS3Rate);
        NetworkInterface LCS1a_1_i2 = myCreateInterface("a1-i2", null, LCS1a_1, 2, DS3Rate);
        NetworkInterface LCS1a_1_i3 = myCreateInterface("a1-i3", null, LCS1a_1, 3, DS3Rate);

        // create interfaces from LCS1a-2 hub
        NetworkInterface LCS1a_2_i1 = myCreateInterface("a2-i1", null, LCS1a_2, 1, DS3Rate);
        NetworkInterface LCS1a_2_i2 = myCreateInterface("a2-21", null, LCS1a_2, 2, DS3Rate);
        NetworkInterface LCS1a_2_i3 = myCreateInterface("a2-31", null, LCS1a_2, 3, DS3Rate);

        // create interfaces from LCS1a-3 hub
        NetworkInterface LCS1a_3_i1 = myCreateInterface("a3-i1", null, LCS1a_3, 1, DS3Rate);
        NetworkInterface LCS1a_3_i2 = myCreateInterface("a3-i2", null, LCS1a_3, 2, DS3Rate);
        NetworkInterface LCS1a_3_i3 = myCreateInterface("a3-i3", null, LCS1a_3, 3, DS3Rate);
        NetworkInterface LCS1a_3_i4 = myCreateInterface("a3-i4", null, LCS1a_3, 4, DS3Rate);

        // create interfaces from LCS1a-4 hub
        NetworkInterface LCS1a_4_i1 = myCreateInterface("a4-i1", null, LCS1a_4, 1, DS3Rate);
        NetworkInterface LCS1a_4_i2 = myCreateInterface("a4-i2", null, LCS1a_4, 2, DS3Rate);
        NetworkInterface LCS1a_4_i3 = myCreateInterface("a4-i3", null, LCS1a_4, 3, DS3Rate);

        // create interfaces from LCS1a-5 hub
        NetworkInterface LCS1a_5_i1 = myCreateInterface("a5-i1", null, LCS1a_5, 1, DS3Rate);
        NetworkInterface LCS1a_5_i2 = myCreateInterface("a5-i2", null, LCS1a_5, 2, DS3Rate);
        NetworkInterface LCS1a_5_i3 = myCreateInterface("a5-i3", null, LCS1a_5, 3, DS3Rate);

        // create interfaces from LCS1a-6 hub
        NetworkInterface LCS1a_6_i1 = myCreateInterface("a6-i1", null, LCS1a_6, 1, DS3Rate);
        NetworkInterface LCS1a_6_i2 = myCreateInterface("a6-i2", null, LCS1a_6, 2, DS3Rate);
        NetworkInterface LCS1a_6_i3 = myCreateInterface("a6-i3", null, LCS1a_6, 3, DS3Rate);
        NetworkInterface LCS1a_6_i4 = myCreateInterface("a6-i4", null, LCS1a_6, 4, DS3Rate);

        // create interfaces from LCS3-2
        NetworkInterface LCS3_2_iDS1_1 = myCreateInterface("32-i1",  null, LCS3_2, 1, DS1Rate);
        NetworkInterface LCS3_2_iDS1_2 = myCreateInterface("32-i2",  null, LCS3_2, 2, DS1Rate);

        // create interfaces from LCS4-2
        NetworkInterface LSC4_2_iDS1_1 = myCreateInterface("42-i1",  null, LCS4_2, 1, DS1Rate);

        // create interfaces from LCS5-2
        NetworkInterface LCS5_2_iDS0_1 = myCreateInterface("52-i1", null, LCS5_2, 1, DS0Rate);

        // create interfaces from LCS1b-1 hub
        NetworkInterface LCS1b_1_i1 = myCreateInterface("b1-i1", null, LCS1b_1, 1, DS3Rate);
        NetworkInterface LCS1b_1_i2 = myCreateInterface("b1-i2", null, LCS1b_1, 2, DS3Rate);

        // create interfaces from LCS1b-2 hub
        NetworkInterface LCS1b_2_i1 = myCreateInterface("b2-i1", null, LCS1b_2, 1, DS3Rate);
        NetworkInterface LCS1b_2_i2 = myCreateInterface("b2-i2", null, LCS1b_2, 2, DS3Rate);

        // create interfaces from LCS1c-1 hub
        NetworkInterface LCS1c_1_i1 = myCreateInterface("c1-i1", null, LCS1c_1, 1, DS3Rate);
        NetworkInterface LCS1c_1_i2 = myCreateInterface("c1-i2", null, LCS1c_1, 2, DS3Rate);

        // create interfaces from LCS1c-2 hub
        NetworkInterface LCS1c_2_i1 = myCreateInterface("c2-i1", null, LCS1c_2, 1, DS3Rate);
        NetworkInterface LCS1c_2_i2 = myCreateInterface("c2-i2", null, LCS1c_2, 2, DS3Rate);

        // create interfaces from LCS1c-3 hub
        NetworkInterface LCS1c_3_i1 = myCreateInterface("c3-i1", null, LCS1c_3, 1, DS3Rate);
        NetworkInterface LCS1c_3_i2 = myCreateInterface("c3-i2", null, LCS1c_3, 2, DS3Rate);

        // create interfaces from LCS2-1
        NetworkInterface LCS2_1_iDS3_1 = myCreateInterface("21-i1",  null, LCS2_1, 1, DS3Rate);

        // create interfaces from LCS2-2
        NetworkInterface LCS2_2_iDS3_1 = myCreateInterface("22-i1",  null, LCS2_2, 1, DS3Rate);


        // The access hops: LCS5-1 reaches LCS3-1 at DS0, and LCS4-1 and LCS3-1 reach a1 on its
        // interfaces 3 and 2 at DS1. Oversubscription is 1.0 on every link in this sample.
        Link LCS5_1_to_LCS3_1=myCreateLink(LSC5_1_iDS0_1, LSC3_1_iDS1_2, ethernet, DS0Rate, 1.0);
        Link LCS4_1_to_LCSa_1=myCreateLink(LSC4_1_iDS1_1, LCS1a_1_i3,ethernet, DS1Rate, 1.0);
        Link LCS3_1_to_LCSa_1=myCreateLink(LSC3_1_iDS1_1, LCS1a_1_i2,ethernet, DS1Rate, 1.0);

        // The backbone chain a1 → a2 → a3 → a4 → a5 → a6 at DS3 rate. Each link ends on interface
        // 1 of the next hub, and every hub after a1 starts the next link from its interface 2.
        Link LCSa1_to_LCSa2=myCreateLink(LCS1a_1_i1, LCS1a_2_i1,ethernet, DS3Rate, 1.0);
        Link LCSa2_to_LCSa3=myCreateLink(LCS1a_2_i2, LCS1a_3_i1,ethernet, DS3Rate, 1.0);
        Link LCSa3_to_LCSa4=myCreateLink(LCS1a_3_i2, LCS1a_4_i1,ethernet, DS3Rate, 1.0);
        Link LCSa4_to_LCSa5=myCreateLink(LCS1a_4_i2, LCS1a_5_i1,ethernet, DS3Rate, 1.0);
        Link LCSa5_to_LCSa6=myCreateLink(LCS1a_5_i2, LCS1a_6_i1,ethernet, DS3Rate, 1.0);

        // Bypass b runs from a2 interface 3 to b1, from b1 to b2, and from b2 back to a4 interface
        // 3, skipping a3.
        Link LCSa2_to_LCSb1=myCreateLink(LCS1a_2_i3, LCS1b_1_i1,ethernet, DS3Rate, 1.0);
        Link LCSb1_to_LCSb2=myCreateLink(LCS1b_1_i2, LCS1b_2_i1,ethernet, DS3Rate, 1.0);
        Link LCSb2_to_LCSa4=myCreateLink(LCS1b_2_i2, LCS1a_4_i3,ethernet, DS3Rate, 1.0);

        // Bypass c runs from a3 interface 3 through c1, c2 and c3 to a6 interface 4, skipping a4
        // and a5.
        Link LCSa3_to_LCSc1=myCreateLink(LCS1a_3_i3, LCS1c_1_i1,ethernet, DS3Rate, 1.0);
        Link LCSc1_to_LCSc2=myCreateLink(LCS1c_1_i2, LCS1c_2_i1,ethernet, DS3Rate, 1.0);
        Link LCSc2_to_LCSc3=myCreateLink(LCS1c_2_i2, LCS1c_3_i1,ethernet, DS3Rate, 1.0);
        Link LCSc3_to_LCSa6=myCreateLink(LCS1c_3_i2, LCS1a_6_i4,ethernet, DS3Rate, 1.0);

        // Spurs off the backbone: LCS2-1 to a3, a5 to LCS2-2, and a6 to LCS3-2 and LCS4-2. The
        // last two run at DS1, the rate of those hubs' interfaces.
        Link LCS21_to_LCSa3=myCreateLink(LCS2_1_iDS3_1, LCS1a_3_i4,ethernet, DS3Rate, 1.0);
        Link LCSa5_to_LCS22=myCreateLink(LCS1a_5_i3, LCS2_2_iDS3_1,ethernet, DS3Rate, 1.0);
        Link LCSa6_to_LCS32=myCreateLink(LCS1a_6_i2, LCS3_2_iDS1_1,ethernet, DS1Rate, 1.0);
        Link LCSa6_to_LCS42=myCreateLink(LCS1a_6_i3, LSC4_2_iDS1_1,ethernet, DS1Rate, 1.0);

        // LCS5-2 hangs off the second interface of LCS3-2 at DS0, as LCS5-1 does off LCS3-1.
        Link LCS32_to_LCS52=myCreateLink(LCS3_2_iDS1_2, LCS5_2_iDS0_1,ethernet, DS0Rate, 1.0);

        //set up paths
        Link LCSa1_to_LCSa6=myCreateLink(LCS1a_1_i1, LCS1a_6_i1,ethernet, DS3Rate, 1.0);
        LCSa1_to_LCSa6.setName("LCS1-DS3");
        final Link LCS1DS3 = LCSa1_to_LCSa6;

        // sublink positions within a path
        final int LCSa1_ife = 0;
        final int LCSa2_ife = 1;
        final int LCSa3_ife = 2;
        final int LCSa4_ife = 3;
        final int LCSa5_ife = 4;
        final int LCSa6_ife = 5;


        // Primary path of LCS1-DS3, with five sublinks at positions 0 to 4 along the backbone:
        // a1–a2, a2–a3, a3–a4, a4–a5, a5–a6. Each sublink takes a hop link's first and last tie,
        // the path, and its position.
        LinkPath pathA = linkPathFacade.create()
                .with(LCS1DS3);
        pathA.setPurpose("Primary Path");
        sublinkFacade.create().with(LCSa1_to_LCSa2.getFirstTie(), LCSa1_to_LCSa2.getLastTie(), pathA, LCSa1_ife);
        sublinkFacade.create().with(LCSa2_to_LCSa3.getFirstTie(), LCSa2_to_LCSa3.getLastTie(), pathA, LCSa2_ife);
        sublinkFacade.create().with(LCSa3_to_LCSa4.getFirstTie(), LCSa3_to_LCSa4.getLastTie(), pathA, LCSa3_ife);
        sublinkFacade.create().with(LCSa4_to_LCSa5.getFirstTie(), LCSa4_to_LCSa5.getLastTie(), pathA, LCSa4_ife);
        sublinkFacade.create().with(LCSa5_to_LCSa6.getFirstTie(), LCSa5_to_LCSa6.getLastTie(), pathA, LCSa5_ife);

        // Alternate path through bypass b, six hops at positions 0 to 5: a1–a2, a2–b1, b1–b2,
        // b2–a4, a4–a5, a5–a6. The b1–b2 hop sits at LCSa3_ife (2) even though it does not touch
        // a3.
        LinkPath pathB = linkPathFacade.create()
                .with(LCS1DS3);
        pathB.setPurpose("Alternate Path 1");
        sublinkFacade.create().with(LCSa1_to_LCSa2.getFirstTie(), LCSa1_to_LCSa2.getLastTie(), pathB, LCSa1_ife);
        sublinkFacade.create().with(LCSa2_to_LCSb1.getFirstTie(), LCSa2_to_LCSb1.getLastTie(), pathB, LCSa2_ife);
        sublinkFacade.create().with(LCSb1_to_LCSb2.getFirstTie(), LCSb1_to_LCSb2.getLastTie(), pathB, LCSa3_ife);
        sublinkFacade.create().with(LCSb2_to_LCSa4.getFirstTie(), LCSb2_to_LCSa4.getLastTie(), pathB, LCSa4_ife);
        sublinkFacade.create().with(LCSa4_to_LCSa5.getFirstTie(), LCSa4_to_LCSa5.getLastTie(), pathB, LCSa5_ife);
        sublinkFacade.create().with(LCSa5_to_LCSa6.getFirstTie(), LCSa5_to_LCSa6.getLastTie(), pathB, LCSa6_ife);

        // Alternate path through bypass c: a1–a2, a2–a3, a3–c1, c1–c2, c2–c3, c3–a6 at positions 0
        // to 5. The c1–c2 hop uses the literal 3, the same value as LCSa4_ife.
        LinkPath pathC = linkPathFacade.create()
                .with(LCS1DS3);
        pathC.setPurpose("Alternate Path 2");
        sublinkFacade.create().with(LCSa1_to_LCSa2.getFirstTie(), LCSa1_to_LCSa2.getLastTie(), pathC, LCSa1_ife);
        sublinkFacade.create().with(LCSa2_to_LCSa3.getFirstTie(), LCSa2_to_LCSa3.getLastTie(), pathC, LCSa2_ife);
        sublinkFacade.create().with(LCSa3_to_LCSc1.getFirstTie(), LCSa3_to_LCSc1.getLastTie(), pathC, LCSa3_ife);
        sublinkFacade.create().with(LCSc1_to_LCSc2.getFirstTie(), LCSc1_to_LCSc2.getLastTie(), pathC, 3);
        sublinkFacade.create().with(LCSc2_to_LCSc3.getFirstTie(), LCSc2_to_LCSc3.getLastTie(), pathC, LCSa5_ife);
        sublinkFacade.create().with(LCSc3_to_LCSa6.getFirstTie(), LCSc3_to_LCSa6.getLastTie(), pathC, LCSa6_ife);

        // Second end-to-end link, LCS2-1 to LCS2-2. It reuses their only interfaces, which already
        // carry the spur links to a3 and from a5.
        Link LCS2_1_to_LCS2_2=myCreateLink(LCS2_1_iDS3_1, LCS2_2_iDS3_1, ethernet, DS3Rate, 1.0);
        LCS2_1_to_LCS2_2.setName("LCS2-DS3");
        final Link LCS2DS3 = LCS2_1_to_LCS2_2;

        // Its one path has four hops at positions 0 to 3: LCS2-1–a3, a3–a4, a4–a5 and a5–LCS2-2.
        LinkPath pathD = linkPathFacade.create()
                .with(LCS2DS3);
        pathD.setPurpose("Primary Path");
        sublinkFacade.create().with(LCS21_to_LCSa3.getFirstTie(), LCS21_to_LCSa3.getLastTie(), pathD, LCSa1_ife);
        sublinkFacade.create().with(LCSa3_to_LCSa4.getFirstTie(), LCSa3_to_LCSa4.getLastTie(), pathD, LCSa2_ife);
        sublinkFacade.create().with(LCSa4_to_LCSa5.getFirstTie(), LCSa4_to_LCSa5.getLastTie(), pathD, LCSa3_ife);
        sublinkFacade.create().with(LCSa5_to_LCS22.getFirstTie(), LCSa5_to_LCS22.getLastTie(), pathD, LCSa4_ife);

        // LCS3-1 to LCS3-2 at DS1. It uses LCS3-1 interface 1, already on the link to a1, and
        // LCS3-2 interface 1, already on the link from a6.
        Link LCS3_1_to_LCS3_2=myCreateLink(LSC3_1_iDS1_1, LCS3_2_iDS1_1, ethernet, DS1Rate, 1.0);
        LCS3_1_to_LCS3_2.setName("LCS3-DS1");
        final Link LCS3DS1 = LCS3_1_to_LCS3_2;

        // The middle hop at position 1 is the LCS1-DS3 link itself, so this path nests the whole
        // a1–a6 link as a single sublink. LCS1DS3 is built above, so it exists before this step.
        LinkPath pathE = linkPathFacade.create()
                .with(LCS3DS1);
        pathE.setPurpose("Primary Path");
        sublinkFacade.create().with(LCS3_1_to_LCSa_1.getFirstTie(), LCS3_1_to_LCSa_1.getLastTie(), pathE, LCSa1_ife);
        sublinkFacade.create().with(LCS1DS3.getFirstTie(), LCS1DS3.getLastTie(), pathE, LCSa2_ife);
        sublinkFacade.create().with(LCSa6_to_LCS32.getFirstTie(), LCSa6_to_LCS32.getLastTie(), pathE, LCSa3_ife);

        // LCS4-1 to LCS4-2 at DS1, shaped like LCS3-DS1. Its path runs LCS4-1–a1, then LCS1-DS3,
        // then a6–LCS4-2.
        Link LCS4_1_to_LCS4_2=myCreateLink(LSC4_1_iDS1_1, LSC4_2_iDS1_1, ethernet, DS1Rate, 1.0);
        LCS4_1_to_LCS4_2.setName("LCS4-DS1");
        final Link LCS4DS1 = LCS4_1_to_LCS4_2;

        LinkPath pathF = linkPathFacade.create()
                .with(LCS4DS1);
        pathF.setPurpose("Primary Path");
        sublinkFacade.create().with(LCS4_1_to_LCSa_1.getFirstTie(), LCS4_1_to_LCSa_1.getLastTie(), pathF, LCSa1_ife);
        sublinkFacade.create().with(LCS1DS3.getFirstTie(), LCS1DS3.getLastTie(), pathF, LCSa2_ife);
        sublinkFacade.create().with(LCSa6_to_LCS42.getFirstTie(), LCSa6_to_LCS42.getLastTie(), pathF, LCSa3_ife);

        // LCS5-1 to LCS5-2 at DS0. Its path nests two levels: the middle hop is LCS3-DS1, whose
        // own middle hop is LCS1-DS3. The chain reads LCS5-1–LCS3-1, then LCS3-1 to LCS3-2 over a1
        // to a6, then LCS3-2–LCS5-2.
        Link LCS5_1_to_LCS5_2=myCreateLink(LSC5_1_iDS0_1, LCS5_2_iDS0_1, ethernet, DS0Rate, 1.0);
        LCS5_1_to_LCS5_2.setName("LCS5-DS0");
        final Link LCS5DS0 = LCS5_1_to_LCS5_2;

        LinkPath pathG = linkPathFacade.create()
                .with(LCS5DS0);
        pathG.setPurpose("Primary Path");
        sublinkFacade.create().with(LCS5_1_to_LCS3_1.getFirstTie(), LCS5_1_to_LCS3_1.getLastTie(), pathG, LCSa1_ife);
        sublinkFacade.create().with(LCS3DS1.getFirstTie(), LCS3DS1.getLastTie(), pathG, LCSa2_ife);
        sublinkFacade.create().with(LCS32_to_LCS52.getFirstTie(), LCS32_to_LCS52.getLastTie(), pathG, LCSa3_ife);

        // Every chassis is placed at z = 0. x and y are given per chassis below, so only z is read
        // from these.
        double x = 0;
        double y = 0;
        double z = 0;

        // Same numbering as in simpleCableTest. The new plan is "Link-Cable Simulation n+1", where
        // n is the number of matching plans returned, at most 100.
        List<NamedKey> planKeys = vfdCommands.findPlansByName("Link-Cable Simulation%", 100, true); // get list of matching plans
        Plan planObj = null;
        NamedKey planKey = null;

        // create a plan to contain our cable simulation
        planKey = vfdCommands.createPlan("Link-Cable Simulation "+Integer.toString(planKeys.size()+1));
        planObj = planFacade.find(planKey.getId());


        // Each library lookup takes only the first match. An empty result throws
        // IndexOutOfBoundsException before any chassis has been created.
        List<NamedKey> cableLib = vfdCommands.findCableModelsByName("Ethernet-RJ45", 1, true); // get list of matching cable models
        NamedKey cableLibKey = cableLib.get(0); // get the library key

        // create a chassis to contain the card
        List<NamedKey> chassisLib = vfdCommands.findChassisModelsByName("CISCO7000", 1, true); // get list of matching chassis models
        NamedKey chassisLibKey = chassisLib.get(0); // get the library key

        // One chassis per hub, all from the same chassis model and each named after its hub.
        // Creation returns keys, and the entities are fetched next.
        NamedKey LCS5_1DevKey = vfdCommands.createChassis("LCS5-1 Chassis", chassisLibKey);
        NamedKey LCS4_1DevKey = vfdCommands.createChassis("LCS4-1 Chassis", chassisLibKey);
        NamedKey LCS3_1DevKey = vfdCommands.createChassis("LCS3-1 Chassis", chassisLibKey);
        NamedKey LCSA1DevKey = vfdCommands.createChassis("LCS1-a1 Chassis", chassisLibKey);
        NamedKey LCSA2DevKey = vfdCommands.createChassis("LCS1-a2 Chassis", chassisLibKey);
        NamedKey LCSA3DevKey = vfdCommands.createChassis("LCS1-a3 Chassis", chassisLibKey);
        NamedKey LCSA4DevKey = vfdCommands.createChassis("LCS1-a4 Chassis", chassisLibKey);
        NamedKey LCSA5DevKey = vfdCommands.createChassis("LCS1-a5 Chassis", chassisLibKey);
        NamedKey LCSA6DevKey = vfdCommands.createChassis("LCS1-a6 Chassis", chassisLibKey);
        NamedKey LCSB1DevKey = vfdCommands.createChassis("LCS1-b1 Chassis", chassisLibKey);
        NamedKey LCSB2DevKey = vfdCommands.createChassis("LCS1-b2 Chassis", chassisLibKey);
        NamedKey LCSC1DevKey = vfdCommands.createChassis("LCS1-c1 Chassis", chassisLibKey);
        NamedKey LCSC2DevKey = vfdCommands.createChassis("LCS1-c2 Chassis", chassisLibKey);
        NamedKey LCSC3DevKey = vfdCommands.createChassis("LCS1-c3 Chassis", chassisLibKey);
        NamedKey LCS2_1DevKey = vfdCommands.createChassis("LCS2-1 Chassis", chassisLibKey);
        NamedKey LCS2_2DevKey = vfdCommands.createChassis("LCS2-2 Chassis", chassisLibKey);
        NamedKey LCS3_2DevKey = vfdCommands.createChassis("LCS3-2 Chassis", chassisLibKey);
        NamedKey LCS4_2DevKey = vfdCommands.createChassis("LCS4-2 Chassis", chassisLibKey);
        NamedKey LCS5_2DevKey = vfdCommands.createChassis("LCS5-2 Chassis", chassisLibKey);

        // Each key id is resolved to its Device entity, which the slot query and the node ties
        // need later.
        Device LCS5_1Dev = deviceFacade.find(LCS5_1DevKey.getId());
        Device LCS4_1Dev = deviceFacade.find(LCS4_1DevKey.getId());
        Device LCS3_1Dev = deviceFacade.find(LCS3_1DevKey.getId());
        Device LCSA1Dev = deviceFacade.find(LCSA1DevKey.getId());
        Device LCSA2Dev = deviceFacade.find(LCSA2DevKey.getId());
        Device LCSA3Dev = deviceFacade.find(LCSA3DevKey.getId());
        Device LCSA4Dev = deviceFacade.find(LCSA4DevKey.getId());
        Device LCSA5Dev = deviceFacade.find(LCSA5DevKey.getId());
        Device LCSA6Dev = deviceFacade.find(LCSA6DevKey.getId());
        Device LCSB1Dev = deviceFacade.find(LCSB1DevKey.getId());
        Device LCSB2Dev = deviceFacade.find(LCSB2DevKey.getId());
        Device LCSC1Dev = deviceFacade.find(LCSC1DevKey.getId());
        Device LCSC2Dev = deviceFacade.find(LCSC2DevKey.getId());
        Device LCSC3Dev = deviceFacade.find(LCSC3DevKey.getId());
        Device LCS2_1Dev = deviceFacade.find(LCS2_1DevKey.getId());
        Device LCS2_2Dev = deviceFacade.find(LCS2_2DevKey.getId());
        Device LCS3_2Dev = deviceFacade.find(LCS3_2DevKey.getId());
        Device LCS4_2Dev = deviceFacade.find(LCS4_2DevKey.getId());
        Device LCS5_2Dev = deviceFacade.find(LCS5_2DevKey.getId());



        // example of how to use a card in a container
        List<NamedKey> cardsLib = vfdCommands.findCardModelsByName("10720-FE-TX", 1, true); // get list of matching card models
        NamedKey cardLibKey = cardsLib.get(0); // get the library key

        // One card per hub, all from the same card model. The cards are read back as Equipment and
        // later cast to Device for the ties.
        NamedKey LCS5_1CardKey = vfdCommands.createCard("LCS5-1 Card", cardLibKey);
        NamedKey LCS4_1CardKey = vfdCommands.createCard("LCS4-1 Card", cardLibKey);
        NamedKey LCS3_1CardKey = vfdCommands.createCard("LCS3-1 Card", cardLibKey);
        NamedKey LCSA1CardKey = vfdCommands.createCard("LCS1-a1 Card", cardLibKey);
        NamedKey LCSA2CardKey = vfdCommands.createCard("LCS1-a2 Card", cardLibKey);
        NamedKey LCSA3CardKey = vfdCommands.createCard("LCS1-a3 Card", cardLibKey);
        NamedKey LCSA4CardKey = vfdCommands.createCard("LCS1-a4 Card", cardLibKey);
        NamedKey LCSA5CardKey = vfdCommands.createCard("LCS1-a5 Card", cardLibKey);
        NamedKey LCSA6CardKey = vfdCommands.createCard("LCS1-a6 Card", cardLibKey);
        NamedKey LCSB1CardKey = vfdCommands.createCard("LCS1-b1 Card", cardLibKey);
        NamedKey LCSB2CardKey = vfdCommands.createCard("LCS1-b2 Card", cardLibKey);
        NamedKey LCSC1CardKey = vfdCommands.createCard("LCS1-c1 Card", cardLibKey);
        NamedKey LCSC2CardKey = vfdCommands.createCard("LCS1-c2 Card", cardLibKey);
        NamedKey LCSC3CardKey = vfdCommands.createCard("LCS1-c3 Card", cardLibKey);
        NamedKey LCS2_1CardKey = vfdCommands.createCard("LCS2-1 Card", cardLibKey);
        NamedKey LCS2_2CardKey = vfdCommands.createCard("LCS2-2 Card", cardLibKey);
        NamedKey LCS3_2CardKey = vfdCommands.createCard("LCS3-2 Card", cardLibKey);
        NamedKey LCS4_2CardKey = vfdCommands.createCard("LCS4-2 Card", cardLibKey);
        NamedKey LCS5_2CardKey = vfdCommands.createCard("LCS5-2 Card", cardLibKey);

        Equipment LCS5_1Card = equipmentFacade.find(LCS5_1CardKey.getId());
        Equipment LCS4_1Card = equipmentFacade.find(LCS4_1CardKey.getId());
        Equipment LCS3_1Card = equipmentFacade.find(LCS3_1CardKey.getId());
        Equipment LCSA1Card = equipmentFacade.find(LCSA1CardKey.getId());
        Equipment LCSA2Card = equipmentFacade.find(LCSA2CardKey.getId());
        Equipment LCSA3Card = equipmentFacade.find(LCSA3CardKey.getId());
        Equipment LCSA4Card = equipmentFacade.find(LCSA4CardKey.getId());
        Equipment LCSA5Card = equipmentFacade.find(LCSA5CardKey.getId());
        Equipment LCSA6Card = equipmentFacade.find(LCSA6CardKey.getId());
        Equipment LCSB1Card = equipmentFacade.find(LCSB1CardKey.getId());
        Equipment LCSB2Card = equipmentFacade.find(LCSB2CardKey.getId());
        Equipment LCSC1Card = equipmentFacade.find(LCSC1CardKey.getId());
        Equipment LCSC2Card = equipmentFacade.find(LCSC2CardKey.getId());
        Equipment LCSC3Card = equipmentFacade.find(LCSC3CardKey.getId());
        Equipment LCS2_1Card = equipmentFacade.find(LCS2_1CardKey.getId());
        Equipment LCS2_2Card = equipmentFacade.find(LCS2_2CardKey.getId());
        Equipment LCS3_2Card = equipmentFacade.find(LCS3_2CardKey.getId());
        Equipment LCS4_2Card = equipmentFacade.find(LCS4_2CardKey.getId());
        Equipment LCS5_2Card = equipmentFacade.find(LCS5_2CardKey.getId());

        // add equipment to the plan to represent the devices graphically

        vfdCommands.addEquipmentToPlan(LCS5_1DevKey, planKey, 0, 2, z);
        vfdCommands.addEquipmentToPlan(LCS4_1DevKey, planKey, -1, -1, z);
        vfdCommands.addEquipmentToPlan(LCS3_1DevKey, planKey, -1, 1, z);
        vfdCommands.addEquipmentToPlan(LCSA1DevKey, planKey, 0, 0, z);
        vfdCommands.addEquipmentToPlan(LCSA2DevKey, planKey, 1, 0, z);
        vfdCommands.addEquipmentToPlan(LCSA3DevKey, planKey, 2, 0, z);
        vfdCommands.addEquipmentToPlan(LCSA4DevKey, planKey, 3, 0, z);
        vfdCommands.addEquipmentToPlan(LCSA5DevKey, planKey, 4, 0, z);
        vfdCommands.addEquipmentToPlan(LCSA6DevKey, planKey, 5, 0, z);
        vfdCommands.addEquipmentToPlan(LCSB1DevKey, planKey, 1.5, 1, z);
        vfdCommands.addEquipmentToPlan(LCSB2DevKey, planKey, 2.5, 1, z);
        vfdCommands.addEquipmentToPlan(LCSC1DevKey, planKey, 2.5, -1, z);
        vfdCommands.addEquipmentToPlan(LCSC2DevKey, planKey, 3.5, -1, z);
        vfdCommands.addEquipmentToPlan(LCSC3DevKey, planKey, 4.5, -1, z);
        vfdCommands.addEquipmentToPlan(LCS2_1DevKey, planKey, 1.5, -1, z);
        vfdCommands.addEquipmentToPlan(LCS2_2DevKey, planKey, 5.25, 1, z);
        vfdCommands.addEquipmentToPlan(LCS3_2DevKey, planKey, 6, 1, z);
        vfdCommands.addEquipmentToPlan(LCS4_2DevKey, planKey, 6, -1, z);
        vfdCommands.addEquipmentToPlan(LCS5_2DevKey, planKey, 5, 2, z);

        // Each chassis's slots are copied into a list so the first slot can be indexed. A chassis
        // with no slots throws IndexOutOfBoundsException at get(0) below.
        List<SlotDescription> LCS5_1Slots = new ArrayList<>(deviceFacade.getSlots(LCS5_1Dev));
        List<SlotDescription> LCS4_1Slots = new ArrayList<>(deviceFacade.getSlots(LCS4_1Dev));
        List<SlotDescription> LCS3_1Slots = new ArrayList<>(deviceFacade.getSlots(LCS3_1Dev));
        List<SlotDescription> LCSA1Slots = new ArrayList<>(deviceFacade.getSlots(LCSA1Dev));
        List<SlotDescription> LCSA2Slots = new ArrayList<>(deviceFacade.getSlots(LCSA2Dev));
        List<SlotDescription> LCSA3Slots = new ArrayList<>(deviceFacade.getSlots(LCSA3Dev));
        List<SlotDescription> LCSA4Slots = new ArrayList<>(deviceFacade.getSlots(LCSA4Dev));
        List<SlotDescription> LCSA5Slots = new ArrayList<>(deviceFacade.getSlots(LCSA5Dev));
        List<SlotDescription> LCSA6Slots = new ArrayList<>(deviceFacade.getSlots(LCSA6Dev));
        List<SlotDescription> LCSB1Slots = new ArrayList<>(deviceFacade.getSlots(LCSB1Dev));
        List<SlotDescription> LCSB2Slots = new ArrayList<>(deviceFacade.getSlots(LCSB2Dev));
        List<SlotDescription> LCSC1Slots = new ArrayList<>(deviceFacade.getSlots(LCSC1Dev));
        List<SlotDescription> LCSC2Slots = new ArrayList<>(deviceFacade.getSlots(LCSC2Dev));
        List<SlotDescription> LCSC3Slots = new ArrayList<>(deviceFacade.getSlots(LCSC3Dev));
        List<SlotDescription> LCS2_1Slots = new ArrayList<>(deviceFacade.getSlots(LCS2_1Dev));
        List<SlotDescription> LCS2_2Slots = new ArrayList<>(deviceFacade.getSlots(LCS2_2Dev));
        List<SlotDescription> LCS3_2Slots = new ArrayList<>(deviceFacade.getSlots(LCS3_2Dev));
        List<SlotDescription> LCS4_2Slots = new ArrayList<>(deviceFacade.getSlots(LCS4_2Dev));
        List<SlotDescription> LCS5_2Slots = new ArrayList<>(deviceFacade.getSlots(LCS5_2Dev));


        // using a simple example and just take the first slot for this model
        vfdCommands.addCardToSlot(LCS5_1CardKey, LCS5_1DevKey, LCS5_1Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCS4_1CardKey, LCS4_1DevKey, LCS4_1Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCS3_1CardKey, LCS3_1DevKey, LCS3_1Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCSA1CardKey, LCSA1DevKey, LCSA1Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCSA2CardKey, LCSA2DevKey, LCSA2Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCSA3CardKey, LCSA3DevKey, LCSA3Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCSA4CardKey, LCSA4DevKey, LCSA4Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCSA5CardKey, LCSA5DevKey, LCSA5Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCSA6CardKey, LCSA6DevKey, LCSA6Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCSB1CardKey, LCSB1DevKey, LCSB1Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCSB2CardKey, LCSB2DevKey, LCSB2Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCSC1CardKey, LCSC1DevKey, LCSC1Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCSC2CardKey, LCSC2DevKey, LCSC2Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCSC3CardKey, LCSC3DevKey, LCSC3Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCS2_1CardKey, LCS2_1DevKey, LCS2_1Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCS2_2CardKey, LCS2_2DevKey, LCS2_2Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCS3_2CardKey, LCS3_2DevKey, LCS3_2Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCS4_2CardKey, LCS4_2DevKey, LCS4_2Slots.get(0).getKey());
        vfdCommands.addCardToSlot(LCS5_2CardKey, LCS5_2DevKey, LCS5_2Slots.get(0).getKey());

        // The cable variables are declared before the try so the link-cable ties after it can read
        // them. They stay null until the find calls at the end of the try.
        Cable LCS5_1_to_LCS3_1_cable = null;
        Cable LCS4_1_to_LCSa_1_cable = null;
        Cable LCS3_1_to_LCSa_1_cable = null;
        Cable LCSa1_to_LCSa2_cable = null;
        Cable LCSa2_to_LCSa3_cable = null;
        Cable LCSa3_to_LCSa4_cable = null;
        Cable LCSa4_to_LCSa5_cable = null;
        Cable LCSa5_to_LCSa6_cable = null;
        Cable LCSa2_to_LCSb1_cable = null;
        Cable LCSb1_to_LCSb2_cable = null;
        Cable LCSb2_to_LCSa4_cable = null;
        Cable LCSa3_to_LCSc1_cable = null;
        Cable LCSc1_to_LCSc2_cable = null;
        Cable LCSc2_to_LCSc3_cable = null;
        Cable LCSc3_to_LCSa6_cable = null;
        Cable LCS21_to_LCSa3_cable = null;
        Cable LCSa5_to_LCS22_cable = null;
        Cable LCSa6_to_LCS32_cable = null;
        Cable LCSa6_to_LCS42_cable = null;
        Cable LCS32_to_LCS52_cable = null;

        // Each card's model must be a CardModel, otherwise the cast throws ClassCastException. Its
        // port collection gives the ports used below.
        CardModel LCS5_1Mod = (CardModel) LCS5_1Card.getModel(); // get the card model to determine port list
        CardModel LCS4_1Mod = (CardModel) LCS4_1Card.getModel(); // get the card model to determine port list
        CardModel LCS3_1Mod = (CardModel) LCS3_1Card.getModel(); // get the card model to determine port list
        CardModel LCSA1Mod = (CardModel) LCSA1Card.getModel(); // get the card model to determine port list
        CardModel LCSA2Mod = (CardModel) LCSA2Card.getModel(); // get the card model to determine port list
        CardModel LCSA3Mod = (CardModel) LCSA3Card.getModel(); // get the card model to determine port list
        CardModel LCSA4Mod = (CardModel) LCSA4Card.getModel(); // get the card model to determine port list
        CardModel LCSA5Mod = (CardModel) LCSA5Card.getModel(); // get the card model to determine port list
        CardModel LCSA6Mod = (CardModel) LCSA6Card.getModel(); // get the card model to determine port list
        CardModel LCSB1Mod = (CardModel) LCSB1Card.getModel(); // get the card model to determine port list
        CardModel LCSB2Mod = (CardModel) LCSB2Card.getModel(); // get the card model to determine port list
        CardModel LCSC1Mod = (CardModel) LCSC1Card.getModel(); // get the card model to determine port list
        CardModel LCSC2Mod = (CardModel) LCSC2Card.getModel(); // get the card model to determine port list
        CardModel LCSC3Mod = (CardModel) LCSC3Card.getModel(); // get the card model to determine port list
        CardModel LCS2_1Mod = (CardModel) LCS2_1Card.getModel(); // get the card model to determine port list
        CardModel LCS2_2Mod = (CardModel) LCS2_2Card.getModel(); // get the card model to determine port list
        CardModel LCS3_2Mod = (CardModel) LCS3_2Card.getModel(); // get the card model to determine port list
        CardModel LCS4_2Mod = (CardModel) LCS4_2Card.getModel(); // get the card model to determine port list
        CardModel LCS5_2Mod = (CardModel) LCS5_2Card.getModel(); // get the card model to determine port list

        // Index k in these lists is used as the hub's port for interface number k + 1. a3 and a6
        // read indexes 0 to 3, so their card model must have at least four ports.
        List<PortDescription> LCS5_1Ports = new ArrayList<PortDescription>(LCS5_1Mod.getPorts());
        List<PortDescription> LCS4_1Ports = new ArrayList<PortDescription>(LCS4_1Mod.getPorts());
        List<PortDescription> LCS3_1Ports = new ArrayList<PortDescription>(LCS3_1Mod.getPorts());
        List<PortDescription> LCSA1Ports = new ArrayList<PortDescription>(LCSA1Mod.getPorts());
        List<PortDescription> LCSA2Ports = new ArrayList<PortDescription>(LCSA2Mod.getPorts());
        List<PortDescription> LCSA3Ports = new ArrayList<PortDescription>(LCSA3Mod.getPorts());
        List<PortDescription> LCSA4Ports = new ArrayList<PortDescription>(LCSA4Mod.getPorts());
        List<PortDescription> LCSA5Ports = new ArrayList<PortDescription>(LCSA5Mod.getPorts());
        List<PortDescription> LCSA6Ports = new ArrayList<PortDescription>(LCSA6Mod.getPorts());
        List<PortDescription> LCSB1Ports = new ArrayList<PortDescription>(LCSB1Mod.getPorts());
        List<PortDescription> LCSB2Ports = new ArrayList<PortDescription>(LCSB2Mod.getPorts());
        List<PortDescription> LCSC1Ports = new ArrayList<PortDescription>(LCSC1Mod.getPorts());
        List<PortDescription> LCSC2Ports = new ArrayList<PortDescription>(LCSC2Mod.getPorts());
        List<PortDescription> LCSC3Ports = new ArrayList<PortDescription>(LCSC3Mod.getPorts());
        List<PortDescription> LCS2_1Ports = new ArrayList<PortDescription>(LCS2_1Mod.getPorts());
        List<PortDescription> LCS2_2Ports = new ArrayList<PortDescription>(LCS2_2Mod.getPorts());
        List<PortDescription> LCS3_2Ports = new ArrayList<PortDescription>(LCS3_2Mod.getPorts());
        List<PortDescription> LCS4_2Ports = new ArrayList<PortDescription>(LCS4_2Mod.getPorts());
        List<PortDescription> LCS5_2Ports = new ArrayList<PortDescription>(LCS5_2Mod.getPorts());

        // Only ports that back an interface are read. For example, LCS3-1 reads ports 0 and 1 for
        // its two interfaces, and a1 reads 0 to 2 for its three. A port with no connector
        // assignment throws IndexOutOfBoundsException in the next block.
        List<PortConnectorAsg> LCS5_1Asgs1 = new ArrayList<>(LCS5_1Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCS4_1Asgs1 = new ArrayList<>(LCS4_1Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCS3_1Asgs1 = new ArrayList<>(LCS3_1Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCS3_1Asgs2 = new ArrayList<>(LCS3_1Ports.get(1).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA1Asgs1 = new ArrayList<>(LCSA1Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA1Asgs2 = new ArrayList<>(LCSA1Ports.get(1).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA1Asgs3 = new ArrayList<>(LCSA1Ports.get(2).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA2Asgs1 = new ArrayList<>(LCSA2Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA2Asgs2 = new ArrayList<>(LCSA2Ports.get(1).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA2Asgs3 = new ArrayList<>(LCSA2Ports.get(2).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA3Asgs1 = new ArrayList<>(LCSA3Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA3Asgs2 = new ArrayList<>(LCSA3Ports.get(1).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA3Asgs3 = new ArrayList<>(LCSA3Ports.get(2).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA3Asgs4 = new ArrayList<>(LCSA3Ports.get(3).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA4Asgs1 = new ArrayList<>(LCSA4Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA4Asgs2 = new ArrayList<>(LCSA4Ports.get(1).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA4Asgs3 = new ArrayList<>(LCSA4Ports.get(2).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA5Asgs1 = new ArrayList<>(LCSA5Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA5Asgs2 = new ArrayList<>(LCSA5Ports.get(1).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA5Asgs3 = new ArrayList<>(LCSA5Ports.get(2).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA6Asgs1 = new ArrayList<>(LCSA6Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA6Asgs2 = new ArrayList<>(LCSA6Ports.get(1).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA6Asgs3 = new ArrayList<>(LCSA6Ports.get(2).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSA6Asgs4 = new ArrayList<>(LCSA6Ports.get(3).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSB1Asgs1 = new ArrayList<>(LCSB1Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSB1Asgs2 = new ArrayList<>(LCSB1Ports.get(1).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSB2Asgs1 = new ArrayList<>(LCSB2Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSB2Asgs2 = new ArrayList<>(LCSB2Ports.get(1).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSC1Asgs1 = new ArrayList<>(LCSC1Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSC1Asgs2 = new ArrayList<>(LCSC1Ports.get(1).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSC2Asgs1 = new ArrayList<>(LCSC2Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSC2Asgs2 = new ArrayList<>(LCSC2Ports.get(1).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSC3Asgs1 = new ArrayList<>(LCSC3Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCSC3Asgs2 = new ArrayList<>(LCSC3Ports.get(1).getPortConnectorAsgs());
        List<PortConnectorAsg> LCS2_1Asgs1 = new ArrayList<>(LCS2_1Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCS2_2Asgs1 = new ArrayList<>(LCS2_2Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCS3_2Asgs1 = new ArrayList<>(LCS3_2Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCS3_2Asgs2 = new ArrayList<>(LCS3_2Ports.get(1).getPortConnectorAsgs());
        List<PortConnectorAsg> LCS4_2Asgs1 = new ArrayList<>(LCS4_2Ports.get(0).getPortConnectorAsgs());
        List<PortConnectorAsg> LCS5_2Asgs1 = new ArrayList<>(LCS5_2Ports.get(0).getPortConnectorAsgs());

        // Each link end's connector is the first connector assignment of the port at that end. The
        // a and z names do not always follow the link's direction: for LCSa6_to_LCS32 the aConn is
        // on LCS3-2 and the zConn on a6, and the same holds for LCSa6_to_LCS42 and LCS32_to_LCS52.
        Connector LCS5_1_to_LCS3_1_aConn = LCS5_1Asgs1.get(0).getPortConnector();
        Connector LCS5_1_to_LCS3_1_zConn = LCS3_1Asgs2.get(0).getPortConnector();
        Connector LCS4_1_to_LCSa_1_aConn = LCS4_1Asgs1.get(0).getPortConnector();
        Connector LCS4_1_to_LCSa_1_zConn = LCSA1Asgs3.get(0).getPortConnector();
        Connector LCS3_1_to_LCSa_1_aConn = LCS3_1Asgs1.get(0).getPortConnector();
        Connector LCS3_1_to_LCSa_1_zConn = LCSA1Asgs2.get(0).getPortConnector();
        Connector LCSa1_to_LCSa2_aConn = LCSA1Asgs1.get(0).getPortConnector();
        Connector LCSa1_to_LCSa2_zConn = LCSA2Asgs1.get(0).getPortConnector();
        Connector LCSa2_to_LCSa3_aConn = LCSA2Asgs2.get(0).getPortConnector();
        Connector LCSa2_to_LCSa3_zConn = LCSA3Asgs1.get(0).getPortConnector();
        Connector LCSa3_to_LCSa4_aConn = LCSA3Asgs2.get(0).getPortConnector();
        Connector LCSa3_to_LCSa4_zConn = LCSA4Asgs1.get(0).getPortConnector();
        Connector LCSa4_to_LCSa5_aConn = LCSA4Asgs2.get(0).getPortConnector();
        Connector LCSa4_to_LCSa5_zConn = LCSA5Asgs1.get(0).getPortConnector();
        Connector LCSa5_to_LCSa6_aConn = LCSA5Asgs2.get(0).getPortConnector();
        Connector LCSa5_to_LCSa6_zConn = LCSA6Asgs1.get(0).getPortConnector();
        Connector LCSa2_to_LCSb1_aConn = LCSA2Asgs3.get(0).getPortConnector();
        Connector LCSa2_to_LCSb1_zConn = LCSB1Asgs1.get(0).getPortConnector();
        Connector LCSb1_to_LCSb2_aConn = LCSB1Asgs2.get(0).getPortConnector();
        Connector LCSb1_to_LCSb2_zConn = LCSB2Asgs1.get(0).getPortConnector();
        Connector LCSb2_to_LCSa4_aConn = LCSB2Asgs2.get(0).getPortConnector();
        Connector LCSb2_to_LCSa4_zConn = LCSA4Asgs3.get(0).getPortConnector();
        Connector LCSa3_to_LCSc1_aConn = LCSA3Asgs3.get(0).getPortConnector();
        Connector LCSa3_to_LCSc1_zConn = LCSC1Asgs1.get(0).getPortConnector();
        Connector LCSc1_to_LCSc2_aConn = LCSC1Asgs2.get(0).getPortConnector();
        Connector LCSc1_to_LCSc2_zConn = LCSC2Asgs1.get(0).getPortConnector();
        Connector LCSc2_to_LCSc3_aConn = LCSC2Asgs2.get(0).getPortConnector();
        Connector LCSc2_to_LCSc3_zConn = LCSC3Asgs1.get(0).getPortConnector();
        Connector LCSc3_to_LCSa6_aConn = LCSC3Asgs2.get(0).getPortConnector();
        Connector LCSc3_to_LCSa6_zConn = LCSA6Asgs4.get(0).getPortConnector();
        Connector LCS21_to_LCSa3_aConn = LCS2_1Asgs1.get(0).getPortConnector();
        Connector LCS21_to_LCSa3_zConn = LCSA3Asgs4.get(0).getPortConnector();
        Connector LCSa5_to_LCS22_aConn = LCSA5Asgs3.get(0).getPortConnector();
        Connector LCSa5_to_LCS22_zConn = LCS2_2Asgs1.get(0).getPortConnector();
        Connector LCSa6_to_LCS32_aConn = LCS3_2Asgs1.get(0).getPortConnector();
        Connector LCSa6_to_LCS32_zConn = LCSA6Asgs2.get(0).getPortConnector();
        Connector LCSa6_to_LCS42_aConn = LCS4_2Asgs1.get(0).getPortConnector();
        Connector LCSa6_to_LCS42_zConn = LCSA6Asgs3.get(0).getPortConnector();
        Connector LCS32_to_LCS52_aConn = LCS5_2Asgs1.get(0).getPortConnector();
        Connector LCS32_to_LCS52_zConn = LCS3_2Asgs2.get(0).getPortConnector();


        // Each port description is read back from the same assignment as its connector above, so
        // it is the port that owns that connector. For example, LCSA3port4 comes from index 3 of
        // a3's ports.
        PortDescription LCSA1port1 = LCSA1Asgs1.get(0).getPortDescription();
        PortDescription LCSA2port1 = LCSA2Asgs1.get(0).getPortDescription();
        PortDescription LCSA2port2 = LCSA2Asgs2.get(0).getPortDescription();
        PortDescription LCSA3port1 = LCSA3Asgs1.get(0).getPortDescription();
        PortDescription LCSA3port2 = LCSA3Asgs2.get(0).getPortDescription();
        PortDescription LCSA4port1 = LCSA4Asgs1.get(0).getPortDescription();
        PortDescription LCSA4port2 = LCSA4Asgs2.get(0).getPortDescription();
        PortDescription LCSA5port1 = LCSA5Asgs1.get(0).getPortDescription();
        PortDescription LCSA5port2 = LCSA5Asgs2.get(0).getPortDescription();
        PortDescription LCSA6port1 = LCSA6Asgs1.get(0).getPortDescription();
        PortDescription LCSA2port3 = LCSA2Asgs3.get(0).getPortDescription();
        PortDescription LCSB1port1 = LCSB1Asgs1.get(0).getPortDescription();
        PortDescription LCSB1port2 = LCSB1Asgs2.get(0).getPortDescription();
        PortDescription LCSB2port1 = LCSB2Asgs1.get(0).getPortDescription();
        PortDescription LCSB2port2 = LCSB2Asgs2.get(0).getPortDescription();
        PortDescription LCSA4port3 = LCSA4Asgs3.get(0).getPortDescription();
        PortDescription LCSA3port3 = LCSA3Asgs3.get(0).getPortDescription();
        PortDescription LCSC1port1 = LCSC1Asgs1.get(0).getPortDescription();
        PortDescription LCSC1port2 = LCSC1Asgs2.get(0).getPortDescription();
        PortDescription LCSC2port1 = LCSC2Asgs1.get(0).getPortDescription();
        PortDescription LCSC2port2 = LCSC2Asgs2.get(0).getPortDescription();
        PortDescription LCSC3port1 = LCSC3Asgs1.get(0).getPortDescription();
        PortDescription LCSC3port2 = LCSC3Asgs2.get(0).getPortDescription();
        PortDescription LCSA6port4 = LCSA6Asgs4.get(0).getPortDescription();
        PortDescription LCS21port1 = LCS2_1Asgs1.get(0).getPortDescription();
        PortDescription LCSA3port4 = LCSA3Asgs4.get(0).getPortDescription();
        PortDescription LCSA5port3 = LCSA5Asgs3.get(0).getPortDescription();
        PortDescription LCS22port1 = LCS2_2Asgs1.get(0).getPortDescription();
        PortDescription LCS31port1 = LCS3_1Asgs1.get(0).getPortDescription();
        PortDescription LCSA1port2 = LCSA1Asgs2.get(0).getPortDescription();
        PortDescription LCS32port1 = LCS3_2Asgs1.get(0).getPortDescription();
        PortDescription LCSA6port2 = LCSA6Asgs2.get(0).getPortDescription();
        PortDescription LCS41port1 = LCS4_1Asgs1.get(0).getPortDescription();
        PortDescription LCSA1port3 = LCSA1Asgs3.get(0).getPortDescription();
        PortDescription LCS42port1 = LCS4_2Asgs1.get(0).getPortDescription();
        PortDescription LCSA6port3 = LCSA6Asgs3.get(0).getPortDescription();
        PortDescription LCS51port1 = LCS5_1Asgs1.get(0).getPortDescription();
        PortDescription LCS31port2 = LCS3_1Asgs2.get(0).getPortDescription();
        PortDescription LCS52port1 = LCS5_2Asgs1.get(0).getPortDescription();
        PortDescription LCS32port2 = LCS3_2Asgs2.get(0).getPortDescription();

        // All twenty cables are laid inside one try. A CablerException at any call logs a warning
        // and returns. Cables laid before it stay in place, and none of the link-cable,
        // node-device or interface ties below are created.
        try{
            // Each call gives both ends as card key, connector key and port key, then the cable
            // name and the cable model. This first cable starts at LCS3-1 port 2 and ends at
            // LCS5-1 port 1, the reverse of the link's order. The 32-a6, 42-a6 and 52-32 cables
            // likewise start at the outer hub.
            NamedKey LCS5_1_to_LCS3_1_cableKey = cablerCommands.connectWithCable(LCS3_1CardKey, LCS5_1_to_LCS3_1_zConn.getKey(), LCS31port2.getKey(), LCS5_1CardKey, LCS5_1_to_LCS3_1_aConn.getKey(), LCS51port1.getKey(), "51-31 cable", cableLibKey);
            NamedKey LCS4_1_to_LCSa_1_cableKey = cablerCommands.connectWithCable(LCS4_1CardKey, LCS4_1_to_LCSa_1_aConn.getKey(), LCS41port1.getKey(), LCSA1CardKey, LCS4_1_to_LCSa_1_zConn.getKey(), LCSA1port3.getKey(), "41-a1 cable", cableLibKey);
            NamedKey LCS3_1_to_LCSa_1_cableKey = cablerCommands.connectWithCable(LCS3_1CardKey, LCS3_1_to_LCSa_1_aConn.getKey(), LCS31port1.getKey(), LCSA1CardKey, LCS3_1_to_LCSa_1_zConn.getKey(), LCSA1port2.getKey(), "31-a1 cable", cableLibKey);
            NamedKey LCSa1_to_LCSa2_cableKey = cablerCommands.connectWithCable(LCSA1CardKey, LCSa1_to_LCSa2_aConn.getKey(), LCSA1port1.getKey(), LCSA2CardKey, LCSa1_to_LCSa2_zConn.getKey(), LCSA2port1.getKey(), "a1-a2 cable", cableLibKey);
            NamedKey LCSa2_to_LCSa3_cableKey = cablerCommands.connectWithCable(LCSA2CardKey, LCSa2_to_LCSa3_aConn.getKey(), LCSA2port2.getKey(), LCSA3CardKey, LCSa2_to_LCSa3_zConn.getKey(), LCSA3port1.getKey(), "a2-a3 cable", cableLibKey);
            NamedKey LCSa3_to_LCSa4_cableKey = cablerCommands.connectWithCable(LCSA3CardKey, LCSa3_to_LCSa4_aConn.getKey(), LCSA3port2.getKey(), LCSA4CardKey, LCSa3_to_LCSa4_zConn.getKey(), LCSA4port1.getKey(), "a3-a4 cable", cableLibKey);
            NamedKey LCSa4_to_LCSa5_cableKey = cablerCommands.connectWithCable(LCSA4CardKey, LCSa4_to_LCSa5_aConn.getKey(), LCSA4port2.getKey(), LCSA5CardKey, LCSa4_to_LCSa5_zConn.getKey(), LCSA5port1.getKey(), "a4-a5 cable", cableLibKey);
            NamedKey LCSa5_to_LCSa6_cableKey = cablerCommands.connectWithCable(LCSA5CardKey, LCSa5_to_LCSa6_aConn.getKey(), LCSA5port2.getKey(), LCSA6CardKey, LCSa5_to_LCSa6_zConn.getKey(), LCSA6port1.getKey(), "a5-a6 cable", cableLibKey);
            NamedKey LCSa2_to_LCSb1_cableKey = cablerCommands.connectWithCable(LCSA2CardKey, LCSa2_to_LCSb1_aConn.getKey(), LCSA2port3.getKey(), LCSB1CardKey, LCSa2_to_LCSb1_zConn.getKey(), LCSB1port1.getKey(), "a2-b1 cable", cableLibKey);
            NamedKey LCSb1_to_LCSb2_cableKey = cablerCommands.connectWithCable(LCSB1CardKey, LCSb1_to_LCSb2_aConn.getKey(), LCSB1port2.getKey(), LCSB2CardKey, LCSb1_to_LCSb2_zConn.getKey(), LCSB2port1.getKey(), "b1-b2 cable", cableLibKey);
            NamedKey LCSb2_to_LCSa4_cableKey = cablerCommands.connectWithCable(LCSB2CardKey, LCSb2_to_LCSa4_aConn.getKey(), LCSB2port2.getKey(), LCSA4CardKey, LCSb2_to_LCSa4_zConn.getKey(), LCSA4port3.getKey(), "b2-a4 cable", cableLibKey);
            NamedKey LCSa3_to_LCSc1_cableKey = cablerCommands.connectWithCable(LCSA3CardKey, LCSa3_to_LCSc1_aConn.getKey(), LCSA3port3.getKey(), LCSC1CardKey, LCSa3_to_LCSc1_zConn.getKey(), LCSC1port1.getKey(), "a3-c1 cable", cableLibKey);
            NamedKey LCSc1_to_LCSc2_cableKey = cablerCommands.connectWithCable(LCSC1CardKey, LCSc1_to_LCSc2_aConn.getKey(), LCSC1port2.getKey(), LCSC2CardKey, LCSc1_to_LCSc2_zConn.getKey(), LCSC2port1.getKey(), "c1-c2 cable", cableLibKey);
            NamedKey LCSc2_to_LCSc3_cableKey = cablerCommands.connectWithCable(LCSC2CardKey, LCSc2_to_LCSc3_aConn.getKey(), LCSC2port2.getKey(), LCSC3CardKey, LCSc2_to_LCSc3_zConn.getKey(), LCSC3port1.getKey(), "c2-c3 cable", cableLibKey);
            NamedKey LCSc3_to_LCSa6_cableKey = cablerCommands.connectWithCable(LCSC3CardKey, LCSc3_to_LCSa6_aConn.getKey(), LCSC3port2.getKey(), LCSA6CardKey, LCSc3_to_LCSa6_zConn.getKey(), LCSA6port4.getKey(), "c3-a6 cable", cableLibKey);
            NamedKey LCS21_to_LCSa3_cableKey = cablerCommands.connectWithCable(LCS2_1CardKey, LCS21_to_LCSa3_aConn.getKey(), LCS21port1.getKey(), LCSA3CardKey, LCS21_to_LCSa3_zConn.getKey(), LCSA3port4.getKey(), "21-a3 cable", cableLibKey);
            NamedKey LCSa5_to_LCS22_cableKey = cablerCommands.connectWithCable(LCSA5CardKey, LCSa5_to_LCS22_aConn.getKey(), LCSA5port3.getKey(), LCS2_2CardKey, LCSa5_to_LCS22_zConn.getKey(), LCS22port1.getKey(), "a5-22 cable", cableLibKey);
            NamedKey LCSa6_to_LCS32_cableKey = cablerCommands.connectWithCable(LCS3_2CardKey, LCSa6_to_LCS32_aConn.getKey(), LCS32port1.getKey(), LCSA6CardKey, LCSa6_to_LCS32_zConn.getKey(), LCSA6port2.getKey(), "32-a6 cable", cableLibKey);
            NamedKey LCSa6_to_LCS42_cableKey = cablerCommands.connectWithCable(LCS4_2CardKey, LCSa6_to_LCS42_aConn.getKey(), LCS42port1.getKey(), LCSA6CardKey, LCSa6_to_LCS42_zConn.getKey(), LCSA6port3.getKey(), "42-a6 cable", cableLibKey);
            NamedKey LCS32_to_LCS52_cableKey = cablerCommands.connectWithCable(LCS5_2CardKey, LCS32_to_LCS52_aConn.getKey(), LCS52port1.getKey(), LCS3_2CardKey, LCS32_to_LCS52_zConn.getKey(), LCS32port2.getKey(), "52-32 cable", cableLibKey);

            // Cable entities are fetched only after all twenty cables have been laid, so a failure
            // above skips every lookup.
            LCS5_1_to_LCS3_1_cable = cableFacade.find(LCS5_1_to_LCS3_1_cableKey.getId());
            LCS4_1_to_LCSa_1_cable = cableFacade.find(LCS4_1_to_LCSa_1_cableKey.getId());
            LCS3_1_to_LCSa_1_cable = cableFacade.find(LCS3_1_to_LCSa_1_cableKey.getId());
            LCSa1_to_LCSa2_cable = cableFacade.find(LCSa1_to_LCSa2_cableKey.getId());
            LCSa2_to_LCSa3_cable = cableFacade.find(LCSa2_to_LCSa3_cableKey.getId());
            LCSa3_to_LCSa4_cable = cableFacade.find(LCSa3_to_LCSa4_cableKey.getId());
            LCSa4_to_LCSa5_cable = cableFacade.find(LCSa4_to_LCSa5_cableKey.getId());
            LCSa5_to_LCSa6_cable = cableFacade.find(LCSa5_to_LCSa6_cableKey.getId());
            LCSa2_to_LCSb1_cable = cableFacade.find(LCSa2_to_LCSb1_cableKey.getId());
            LCSb1_to_LCSb2_cable = cableFacade.find(LCSb1_to_LCSb2_cableKey.getId());
            LCSb2_to_LCSa4_cable = cableFacade.find(LCSb2_to_LCSa4_cableKey.getId());
            LCSa3_to_LCSc1_cable = cableFacade.find(LCSa3_to_LCSc1_cableKey.getId());
            LCSc1_to_LCSc2_cable = cableFacade.find(LCSc1_to_LCSc2_cableKey.getId());
            LCSc2_to_LCSc3_cable = cableFacade.find(LCSc2_to_LCSc3_cableKey.getId());
            LCSc3_to_LCSa6_cable = cableFacade.find(LCSc3_to_LCSa6_cableKey.getId());
            LCS21_to_LCSa3_cable = cableFacade.find(LCS21_to_LCSa3_cableKey.getId());
            LCSa5_to_LCS22_cable = cableFacade.find(LCSa5_to_LCS22_cableKey.getId());
            LCSa6_to_LCS32_cable = cableFacade.find(LCSa6_to_LCS32_cableKey.getId());
            LCSa6_to_LCS42_cable = cableFacade.find(LCSa6_to_LCS42_cableKey.getId());
            LCS32_to_LCS52_cable = cableFacade.find(LCS32_to_LCS52_cableKey.getId());
        } catch(CablerException ex) {
            log.warn("connectWithCables failed: "+ex.getMessage(), ex);
            return;
        }

        // add the pairs of Cables and Links for each section



        linkCableTieFacade.create()
                .with(LCS5_1_to_LCS3_1, LCS5_1_to_LCS3_1_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCS4_1_to_LCSa_1, LCS4_1_to_LCSa_1_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCS3_1_to_LCSa_1, LCS3_1_to_LCSa_1_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSa1_to_LCSa2, LCSa1_to_LCSa2_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSa2_to_LCSa3, LCSa2_to_LCSa3_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSa3_to_LCSa4, LCSa3_to_LCSa4_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSa4_to_LCSa5, LCSa4_to_LCSa5_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSa5_to_LCSa6, LCSa5_to_LCSa6_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSa2_to_LCSb1, LCSa2_to_LCSb1_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSb1_to_LCSb2, LCSb1_to_LCSb2_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSb2_to_LCSa4, LCSb2_to_LCSa4_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSa3_to_LCSc1, LCSa3_to_LCSc1_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSc1_to_LCSc2, LCSc1_to_LCSc2_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSc2_to_LCSc3, LCSc2_to_LCSc3_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSc3_to_LCSa6, LCSc3_to_LCSa6_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCS21_to_LCSa3, LCS21_to_LCSa3_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSa5_to_LCS22, LCSa5_to_LCS22_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSa6_to_LCS32, LCSa6_to_LCS32_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCSa6_to_LCS42, LCSa6_to_LCS42_cable, ethernet,LCSa1_ife);
        linkCableTieFacade.create()
                .with(LCS32_to_LCS52, LCS32_to_LCS52_cable, ethernet,LCSa1_ife);


        // tie each node to its chassis and card, and each interface to its card port

        nodeDeviceTieFacade.create()
                .with(LCS5_1,LCS5_1Dev);
        nodeDeviceTieFacade.create()
                .with(LCS5_1, (Device) LCS5_1Card);

        nodeDeviceTieFacade.create()
                .with(LCS4_1,LCS4_1Dev);
        nodeDeviceTieFacade.create()
                .with(LCS4_1, (Device) LCS4_1Card);

        nodeDeviceTieFacade.create()
                .with(LCS3_1,LCS3_1Dev);
        nodeDeviceTieFacade.create()
                .with(LCS3_1, (Device) LCS3_1Card);

        nodeDeviceTieFacade.create()
                .with(LCS1a_1,LCSA1Dev);
        nodeDeviceTieFacade.create()
                .with(LCS1a_1, (Device) LCSA1Card);

        nodeDeviceTieFacade.create()
                .with(LCS1a_2,LCSA2Dev);
        nodeDeviceTieFacade.create()
                .with(LCS1a_2, (Device) LCSA2Card);

        nodeDeviceTieFacade.create()
                .with(LCS1a_3,LCSA3Dev);
        nodeDeviceTieFacade.create()
                .with(LCS1a_3, (Device) LCSA3Card);

        nodeDeviceTieFacade.create()
                .with(LCS1a_4,LCSA4Dev);
        nodeDeviceTieFacade.create()
                .with(LCS1a_4, (Device) LCSA4Card);

        nodeDeviceTieFacade.create()
                .with(LCS1a_5,LCSA5Dev);
        nodeDeviceTieFacade.create()
                .with(LCS1a_5, (Device) LCSA5Card);

        nodeDeviceTieFacade.create()
                .with(LCS1a_6,LCSA6Dev);
        nodeDeviceTieFacade.create()
                .with(LCS1a_6, (Device) LCSA6Card);

        nodeDeviceTieFacade.create()
                .with(LCS1b_1,LCSB1Dev);
        nodeDeviceTieFacade.create()
                .with(LCS1b_1, (Device) LCSB1Card);

        nodeDeviceTieFacade.create()
                .with(LCS1b_2,LCSB2Dev);
        nodeDeviceTieFacade.create()
                .with(LCS1b_2, (Device) LCSB2Card);

        nodeDeviceTieFacade.create()
                .with(LCS1c_1,LCSC1Dev);
        nodeDeviceTieFacade.create()
                .with(LCS1c_1, (Device) LCSC1Card);

        nodeDeviceTieFacade.create()
                .with(LCS1c_2,LCSC2Dev);
        nodeDeviceTieFacade.create()
                .with(LCS1c_2, (Device) LCSC2Card);

        nodeDeviceTieFacade.create()
                .with(LCS1c_3,LCSC3Dev);
        nodeDeviceTieFacade.create()
                .with(LCS1c_3, (Device) LCSC3Card);

        nodeDeviceTieFacade.create()
                .with(LCS2_1,LCS2_1Dev);
        nodeDeviceTieFacade.create()
                .with(LCS2_1, (Device) LCS2_1Card);

        nodeDeviceTieFacade.create()
                .with(LCS2_2,LCS2_2Dev);
        nodeDeviceTieFacade.create()
                .with(LCS2_2, (Device) LCS2_2Card);

        nodeDeviceTieFacade.create()
                .with(LCS3_2,LCS3_2Dev);
        nodeDeviceTieFacade.create()
                .with(LCS3_2, (Device) LCS3_2Card);

        nodeDeviceTieFacade.create()
                .with(LCS4_2,LCS4_2Dev);
        nodeDeviceTieFacade.create()
                .with(LCS4_2, (Device) LCS4_2Card);

        nodeDeviceTieFacade.create()
                .with(LCS5_2,LCS5_2Dev);
        nodeDeviceTieFacade.create()
                .with(LCS5_2, (Device) LCS5_2Card);

        // Each of the forty interfaces is tied to its hub's card and the port its cable was laid
        // on. For example, LCS3-1 interface 2, which carries the link from LCS5-1, goes to
        // LCS31port2, the port where the 51-31 cable ends.
        IfDeviceTieFacade.create()
                .with(LSC5_1_iDS0_1, (Device) LCS5_1Card, LCS51port1);

        IfDeviceTieFacade.create()
                .with(LSC4_1_iDS1_1, (Device) LCS4_1Card, LCS41port1);

        IfDeviceTieFacade.create()
                .with(LSC3_1_iDS1_1, (Device) LCS3_1Card, LCS31port1);
        IfDeviceTieFacade.create()
                .with(LSC3_1_iDS1_2, (Device) LCS3_1Card, LCS31port2);

        IfDeviceTieFacade.create()
                .with(LCS1a_1_i1, (Device) LCSA1Card, LCSA1port1);
        IfDeviceTieFacade.create()
                .with(LCS1a_1_i2, (Device) LCSA1Card, LCSA1port2);
        IfDeviceTieFacade.create()
                .with(LCS1a_1_i3, (Device) LCSA1Card, LCSA1port3);

        IfDeviceTieFacade.create()
                .with(LCS1a_2_i1, (Device) LCSA2Card, LCSA2port1);
        IfDeviceTieFacade.create()
                .with(LCS1a_2_i2, (Device) LCSA2Card, LCSA2port2);
        IfDeviceTieFacade.create()
                .with(LCS1a_2_i3, (Device) LCSA2Card, LCSA2port3);

        IfDeviceTieFacade.create()
                .with(LCS1a_3_i1, (Device) LCSA3Card, LCSA3port1);
        IfDeviceTieFacade.create()
                .with(LCS1a_3_i2, (Device) LCSA3Card, LCSA3port2);
        IfDeviceTieFacade.create()
                .with(LCS1a_3_i3, (Device) LCSA3Card, LCSA3port3);
        // a3's four ties follow its four links: interface 1 to a2, 2 to a4, 3 to c1 and 4 to
        // LCS2-1, on ports 1 to 4 in the same order.
        IfDeviceTieFacade.create()
                .with(LCS1a_3_i4, (Device) LCSA3Card, LCSA3port4);

        IfDeviceTieFacade.create()
                .with(LCS1a_4_i1, (Device) LCSA4Card, LCSA4port1);
        IfDeviceTieFacade.create()
                .with(LCS1a_4_i2, (Device) LCSA4Card, LCSA4port2);
        IfDeviceTieFacade.create()
                .with(LCS1a_4_i3, (Device) LCSA4Card, LCSA4port3);

        IfDeviceTieFacade.create()
                .with(LCS1a_5_i1, (Device) LCSA5Card, LCSA5port1);
        IfDeviceTieFacade.create()
                .with(LCS1a_5_i2, (Device) LCSA5Card, LCSA5port2);
        IfDeviceTieFacade.create()
                .with(LCS1a_5_i3, (Device) LCSA5Card, LCSA5port3);

        IfDeviceTieFacade.create()
                .with(LCS1a_6_i1, (Device) LCSA6Card, LCSA6port1);
        IfDeviceTieFacade.create()
                .with(LCS1a_6_i2, (Device) LCSA6Card, LCSA6port2);
        IfDeviceTieFacade.create()
                .with(LCS1a_6_i3, (Device) LCSA6Card, LCSA6port3);
        // a6's fourth interface carries the c3 link, and it is tied to the fourth port, where the
        // c3-a6 cable ends.
        IfDeviceTieFacade.create()
                .with(LCS1a_6_i4, (Device) LCSA6Card, LCSA6port4);

        IfDeviceTieFacade.create()
                .with(LCS1b_1_i1, (Device) LCSB1Card, LCSB1port1);
        IfDeviceTieFacade.create()
                .with(LCS1b_1_i2, (Device) LCSB1Card, LCSB1port2);

        IfDeviceTieFacade.create()
                .with(LCS1b_2_i1, (Device) LCSB2Card, LCSB2port1);
        IfDeviceTieFacade.create()
                .with(LCS1b_2_i2, (Device) LCSB2Card, LCSB2port2);

        IfDeviceTieFacade.create()
                .with(LCS1c_1_i1, (Device) LCSC1Card, LCSC1port1);
        IfDeviceTieFacade.create()
                .with(LCS1c_1_i2, (Device) LCSC1Card, LCSC1port2);

        IfDeviceTieFacade.create()
                .with(LCS1c_2_i1, (Device) LCSC2Card, LCSC2port1);
        IfDeviceTieFacade.create()
                .with(LCS1c_2_i2, (Device) LCSC2Card, LCSC2port2);

        IfDeviceTieFacade.create()
                .with(LCS1c_3_i1, (Device) LCSC3Card, LCSC3port1);
        IfDeviceTieFacade.create()
                .with(LCS1c_3_i2, (Device) LCSC3Card, LCSC3port2);

        IfDeviceTieFacade.create()
                .with(LCS2_1_iDS3_1, (Device) LCS2_1Card, LCS21port1);

        IfDeviceTieFacade.create()
                .with(LCS2_2_iDS3_1, (Device) LCS2_2Card, LCS22port1);

        IfDeviceTieFacade.create()
                .with(LCS3_2_iDS1_1, (Device) LCS3_2Card, LCS32port1);
        IfDeviceTieFacade.create()
                .with(LCS3_2_iDS1_2, (Device) LCS3_2Card, LCS32port2);

        IfDeviceTieFacade.create()
                .with(LSC4_2_iDS1_1, (Device) LCS4_2Card, LCS42port1);

        IfDeviceTieFacade.create()
                .with(LCS5_2_iDS0_1, (Device) LCS5_2Card, LCS52port1);

    }

}
