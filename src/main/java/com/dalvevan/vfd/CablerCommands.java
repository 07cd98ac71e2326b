/*
 * Resolves caller-supplied keys to entities through the plugin registry and passes them to the
 * injected cabler, which proposes connector pairs, creates cables and fiber strands, attaches and
 * detaches cable ends, and answers fiber-bundle queries. The methods that create cables with
 * connectors then give each new cable default security classifications from the current web
 * session. They also ask the cable router for the cable's full route, and when that route has
 * segments they place the cable on the plan that contains its end equipment. Auto-routing collects
 * raceway centerlines on a cable's plan and asks the router for a path between the cable's two end
 * pieces of equipment. Query results from the cabler are turned back into named keys for the
 * caller.
 */
package com.dalvevan.vfd;

import com.dalvevan.api.security.dto.DetachedSecurityObject;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.exception.InvalidStateException;
import com.dalvevan.security.SecurityCommands;
import com.dalvevan.security.SecurityCommandsLocal;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.CableAttachment;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.IRaceway;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.ConnectorType;
import com.dalvevan.vfd.entity.model.FiberBundleCableModel;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.PortType;
import com.dalvevan.vfd.entity.placement.CablePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.CableFacadeLocal;
import com.dalvevan.vnd.entity.facility.CablePlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.ElevationFacadeLocal;
import com.dalvevan.vnd.entity.facility.RacewayFacadeLocal;
import com.dalvevan.vnd.entity.facility.VerticalRacewayFacadeLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.LinkCableTie;
import com.dalvevan.vnd.entity.network.LinkCableTieFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.rulebase.RenameRulebaseLocal;

import java.util.ArrayList;
import java.util.Collection;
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
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * Stateless session bean whose only fields are the logger and injected beans, so every method
 * works only from its arguments and those beans.
 */
@Stateless
public class CablerCommands implements CablerCommandsLocal {
	private static final Logger log = Logger.getLogger(CablerCommands.class);
	
	/**
	 * Builds cables and matches connectors; the two auto-cabling entry points check it for null
	 * and throw a CablerException, and the other methods call it directly.
	 */
	@EJB private CablerLocal cabler;
	/**
	 * Resolves every incoming key to an entity. Most methods cast the result straight to the
	 * expected type, so a key naming another kind of entity raises a ClassCastException there;
	 * only the auto-cabling and routing methods filter with instanceof.
	 */
	@EJB private PluginRegistryLocal pluginRegistry;
	@EJB private VfdCommandsLocal vfdCommands;
	@EJB private LinkCableTieFacadeLocal linkCableTieFacade;
	/**
	 * Gives cable geometry, raceway centerlines, paths through raceways and cable lengths, and
	 * routes or unroutes cables.
	 */
	@EJB private CableRouterLocal cableRouter;
	@EJB private RacewayFacadeLocal racewayFacade;
	@EJB private VerticalRacewayFacadeLocal verticalracewayFacade;
	@EJB private ElevationFacadeLocal elevationFacade;
	@EJB private CablePlacementFacadeLocal cablePlacementFacade;
	@EJB private VinnyLocal vinny;
	@EJB private CableFacadeLocal cableFacade;
	@EJB private SecurityCommandsLocal securityCommands;
	@EJB private RenameRulebaseLocal renameRulebase;
	/**
	 * Gives the location of equipment on its plan; autoRouteCables compares the z of these
	 * locations to choose which raceways may be used.
	 */
	@EJB private VfdItemLocatorLocal vfdItemLocator;


	/**
	 * Each of the three key lists is resolved, and keys that resolve to null or to another type
	 * are dropped without notice. For example, three wallplate keys where one names a patch panel
	 * give a list of two wallplates. The returned pairs come from the cabler unchanged and no
	 * cables are created here.
	 */
	@Override
	public List<ConnectorPair> autoCableWallPlates(
			Collection<Key> wallplateKeys, 
			Collection<Key> wallPlateConnectorKeys, 
			Collection<Key> patchPanelKeys) throws CablerException {
		List<Wallplate> wallplates = new ArrayList<Wallplate>();
		for (Key key : wallplateKeys) {
			Keyed ent = pluginRegistry.findEntity(key);
			if ((ent != null) && (ent instanceof Wallplate)) {
				wallplates.add((Wallplate)ent);
			}
		}
		List<JunctionConnector> wallPlateConnectors = new ArrayList<JunctionConnector>();
		for (Key key : wallPlateConnectorKeys) {
			Keyed ent = pluginRegistry.findEntity(key);
			if ((ent != null) && (ent instanceof JunctionConnector)) {
				wallPlateConnectors.add((JunctionConnector)ent);
			}
		}
		List<PatchPanel> patchPanels = new ArrayList<PatchPanel>();
		for (Key key : patchPanelKeys) {
			Keyed ent = pluginRegistry.findEntity(key);
			if ((ent != null) && (ent instanceof PatchPanel)) {
				patchPanels.add((PatchPanel)ent);
			}
		}

		// The check runs after all lookups, so the registry is still queried when the exception
		// follows.
		if (cabler == null)
			throw new CablerException("No Cabler instance found");
		
		return cabler.autoCableWallPlates(wallplates,wallPlateConnectors,patchPanels);
	}

	/**
	 * Same resolve-and-filter pattern as the wallplate method: devices and port connectors whose
	 * keys resolve to something else are dropped, and the cabler's proposed pairs are returned
	 * unchanged.
	 */
	@Override
	public List<ConnectorPair> autoCableManyToMany(
			Collection<Key> sourceDevKeys, 
			Collection<Key> sourceConnectorKeys, 
			Collection<Key> targetDevKeys) throws CablerException {
		List<Device> sourceDevices = new ArrayList<Device>();
		for (Key key : sourceDevKeys) {
			Keyed ent = pluginRegistry.findEntity(key);
			if ((ent != null) && (ent instanceof Device)) {
				sourceDevices.add((Device)ent);
			}
		}
		List<PortConnector> sourceConnectors = new ArrayList<PortConnector>();
		for (Key key : sourceConnectorKeys) {
			Keyed ent = pluginRegistry.findEntity(key);
			if ((ent != null) && (ent instanceof PortConnector)) {
				sourceConnectors.add((PortConnector)ent);
			}
		}
		List<Device> targetDevices = new ArrayList<Device>();
		for (Key key : targetDevKeys) {
			Keyed ent = pluginRegistry.findEntity(key);
			if ((ent != null) && (ent instanceof Device)) {
				targetDevices.add((Device)ent);
			}
		}
		
		if (cabler == null)
			throw new CablerException("No Cabler instance found");

		return cabler.autoCableManyToMany(sourceDevices, sourceConnectors, targetDevices);
	}

	/**
	 * The cable model comes from the library first and from the registry second. When
	 * cableModelKey is null, the model stays null until the first pair in the loop supplies one
	 * through its own cable model. That model is then used for every later pair and for the cabler
	 * call. The names and keys of the new cables are returned in the cabler's order; a null list
	 * from the cabler gives null.
	 */
	@Override
	public List<NamedKey> connectWithCables(List<ConnectorPair> connections, Key cableModelKey) throws CablerException {
		log.debug("connectWithCables: " + connections.size() + " connections, modelkey " + cableModelKey);
		CableModel model;
		if (cableModelKey == null)
			model = null;
		else {
			model = (CableModel)vfdCommands.getVfdModelFromLibraryKey(cableModelKey);
			if (model == null) {
				model = (CableModel)pluginRegistry.findEntity(cableModelKey);
			}
		}
		
		// Each pair is rebuilt from entities looked up by the keys of its equipment and
		// connectors, with the chosen model and the pair's own label.
		List<ConnectorPair> realConnections = new ArrayList<ConnectorPair>();
		for (ConnectorPair cp : connections) {
			Equipment aEq = (Equipment)pluginRegistry.findEntity(cp.getaEquipment().getKey());
			Connector aConn = (Connector)pluginRegistry.findEntity(cp.getaConnector().getKey());
			Equipment zEq = (Equipment)pluginRegistry.findEntity(cp.getzEquipment().getKey());
			Connector zConn = (Connector)pluginRegistry.findEntity(cp.getzConnector().getKey());
			if (model == null) {
				model = (CableModel)pluginRegistry.findEntity(cp.getCableModel().getKey());
			}
			realConnections.add(new ConnectorPair(aEq,aConn,zEq,zConn,model,cp.getCableLabel()));
		}
		List<Cable> cables = cabler.connectWithCables(realConnections,model);
		if (cables == null) 
			return null;
		
		// The key is recorded before routing, so a cable that gets no plan placement is still
		// returned to the caller.
		List<NamedKey> keys = new ArrayList<NamedKey>(cables.size());
		for (Cable c : cables) {
			addDefaultClassifications(c);
			keys.add(new NamedKey(c.getKey(), c.getName()));
			
			// A cable whose full route has no segments is returned but is placed on no plan.
			CableGeometry geom = cableRouter.getCableGeometry(c, CableRouterLocal.CableRouteMode.FULL_ROUTE, 0.02);
			if (geom.getAllSegments().size() < 1)
				continue;
			Plan planA = null;
			// Keys of equipment already tried, so equipment shared by several matings is looked up
			// for a plan only once.
			Set<Key> seenEq = new HashSet<Key>(c.getAllMatings().size());
			// Places the cable on at most one plan. Matings are walked in order, trying the A end
			// and then the Z end of each. The first not-yet-seen equipment that has a containing
			// plan gets the cable, and the loop breaks.
			for (Mating m : c.getAllMatings()) {
				Equipment eqA = m.getAEquipment();
				Equipment eqZ = m.getZEquipment();
				// Several matings can share the same piece of equipment
				if (!seenEq.contains(eqA.getKey())) {
					seenEq.add(eqA.getKey());
					planA = findPlanForItem(eqA);
					if (planA != null) {
						addCableToPlan(c, planA);
						break;
					}
				}
				// The Z end is reached only when the A end of this mating was already seen or had
				// no plan, because a found A plan breaks out of the loop.
				if (!seenEq.contains(eqZ.getKey())) {
					seenEq.add(eqZ.getKey());
					Plan plan = findPlanForItem(eqZ);
					if (plan != null) {
						if (planA != null) {
							if (planA.getId() != plan.getId()) {
								addCableToPlan(c, plan);
								break;
							}
						} else {
							addCableToPlan(c, plan);
							break;
						}
					}
				}
			}
		}
		return keys;
	}
	
	/**
	 * The pair goes to the cabler as given; only the end equipment is looked up again, to find
	 * plans. When both ends have plans, the cable is placed on the A plan and, if the plans
	 * differ, on the Z plan too. When either end has no plan, only a warning is logged and the
	 * cable is placed nowhere.
	 */
	@Override
	public NamedKey connectWithCable(ConnectorPair pair, Key cableModelKey) throws CablerException {
		CableModel model;
		if (cableModelKey == null)
			model = null;
		else {
			model = (CableModel)vfdCommands.getVfdModelFromLibraryKey(cableModelKey);
			if (model == null) {
				model = (CableModel)pluginRegistry.findEntity(cableModelKey);
			}
		}
		Cable c = cabler.connectWithCable(pair, model);
		if (c == null)
			return null;
		addDefaultClassifications(c);
		
		CableGeometry geom = cableRouter.getCableGeometry(c, CableRouterLocal.CableRouteMode.FULL_ROUTE, 0.02);
		if (geom.getAllSegments().size() > 0) {
			Equipment aEq = (Equipment)pluginRegistry.findEntity(pair.getaEquipment().getKey());
			Equipment zEq = (Equipment)pluginRegistry.findEntity(pair.getzEquipment().getKey());
			Plan planA = findPlanForItem(aEq);
			Plan planZ = findPlanForItem(zEq);
			if (planA != null && planZ != null) {
				addCableToPlan(c, planA);
				// With both ends on one plan there is a single placement; addCableToPlan would
				// also return early for a plan the cable already has.
				if (!planA.equals(planZ)) {
					addCableToPlan(c, planZ);
				}
			} else {
				log.warn("Unable to get plan. Placement was not created.");
			}
		}
		
		return new NamedKey(c.getKey(), c.getName());
	}

	/**
	 * Connects without port descriptions by passing null for both of them.
	 */
	@Override
	public NamedKey connectWithCable(Key aEquipmentKey, Key aConnectorKey, Key zEquipmentKey, Key zConnectorKey, String cableLabel, Key cableModelKey) throws CablerException {
		return connectWithCable(aEquipmentKey, aConnectorKey, null, zEquipmentKey, zConnectorKey, null, cableLabel, cableModelKey);
	}

	/**
	 * All keys, including the port description keys that the shorter overload passes as null, go
	 * through the registry lookup. Classification, routing check and plan placement then follow
	 * the same steps as the pair overload.
	 */
	@Override
	public NamedKey connectWithCable(Key aEquipmentKey, Key aConnectorKey, Key aPortDescKey, Key zEquipmentKey, Key zConnectorKey, Key zPortDescKey, String cableLabel, Key cableModelKey) throws CablerException {
		Equipment aEquipment = (Equipment)pluginRegistry.findEntity(aEquipmentKey);
		Connector aConnector = (Connector)pluginRegistry.findEntity(aConnectorKey);
		PortDescription aPortDesc = (PortDescription)pluginRegistry.findEntity(aPortDescKey);
		Equipment zEquipment = (Equipment)pluginRegistry.findEntity(zEquipmentKey);
		Connector zConnector = (Connector)pluginRegistry.findEntity(zConnectorKey);
		PortDescription zPortDesc = (PortDescription)pluginRegistry.findEntity(zPortDescKey);
		CableModel model = (CableModel)vfdCommands.getVfdModelFromLibraryKey(cableModelKey);
		if (model == null) {
			model = (CableModel)pluginRegistry.findEntity(cableModelKey);
		}
	
		Cable c = cabler.connectWithCable(aEquipment, aConnector, aPortDesc, zEquipment, zConnector, zPortDesc, cableLabel, model);
		if (c == null)
			return null;
		addDefaultClassifications(c);
		
		CableGeometry geom = cableRouter.getCableGeometry(c, CableRouterLocal.CableRouteMode.FULL_ROUTE, 0.02);
		if (geom.getAllSegments().size() > 0) {
			Plan planA = findPlanForItem(aEquipment);
			Plan planZ = findPlanForItem(zEquipment);
			if (planA != null && planZ != null) {
				addCableToPlan(c, planA);
				if (!planA.equals(planZ)) {
					addCableToPlan(c, planZ);
				}
			} else {
				log.warn("Unable to get plan. Placement was not created.");
			}
		}
		
		return new NamedKey(c.getKey(), c.getName());
	}

	/**
	 * Strands are added to an existing cable rather than creating a new one. The rebuilt pairs
	 * therefore carry neither a model nor a label. The cabler's list of integers is returned
	 * unchanged, with no classification or plan placement.
	 */
	@Override
	public List<Integer> connectWithFiberStrands(List<ConnectorPair> connections, Key cableKey) throws CablerException {
		log.debug("connectWithFiberStrands: " + connections.size() + " connections, cablekey " + cableKey);
		Cable cable = (Cable)pluginRegistry.findEntity(cableKey);
		List<ConnectorPair> realConnections = new ArrayList<ConnectorPair>();
		for (ConnectorPair cp : connections) {
			Equipment aEq = (Equipment)pluginRegistry.findEntity(cp.getaEquipment().getKey());
			Connector aConn = (Connector)pluginRegistry.findEntity(cp.getaConnector().getKey());
			Equipment zEq = (Equipment)pluginRegistry.findEntity(cp.getzEquipment().getKey());
			Connector zConn = (Connector)pluginRegistry.findEntity(cp.getzConnector().getKey());
			realConnections.add(new ConnectorPair(aEq,aConn,zEq,zConn,null,null));
		}
		return cabler.connectWithFiberStrands(realConnections,cable);
	}

	/**
	 * Two-cable form of the strand method: the same pair rebuilding is done, and both cables are
	 * handed to the cabler.
	 */
	@Override
	public List<Integer> connectWithFiberStrands(List<ConnectorPair> connections, Key cable1Key, Key cable2Key) throws CablerException {
		log.debug("connectWithFiberStrands: " + connections.size() + " connections, cablekey1="+cable1Key+" cable2Key="+cable2Key);
		Cable cable1 = (Cable)pluginRegistry.findEntity(cable1Key);
		Cable cable2 = (Cable)pluginRegistry.findEntity(cable2Key);
		List<ConnectorPair> realConnections = new ArrayList<ConnectorPair>();
		for (ConnectorPair cp : connections) {
			Equipment aEq = (Equipment)pluginRegistry.findEntity(cp.getaEquipment().getKey());
			Connector aConn = (Connector)pluginRegistry.findEntity(cp.getaConnector().getKey());
			Equipment zEq = (Equipment)pluginRegistry.findEntity(cp.getzEquipment().getKey());
			Connector zConn = (Connector)pluginRegistry.findEntity(cp.getzConnector().getKey());
			realConnections.add(new ConnectorPair(aEq,aConn,zEq,zConn,null,null));
		}
		return cabler.connectWithFiberStrands(realConnections,cable1,cable2);
	}

	/**
	 * The pair is passed to the cabler as given, without the re-lookup of its parts that the list
	 * forms do.
	 */
	@Override
	public int connectWithFiberStrand(ConnectorPair pair, Key cableKey) throws CablerException {
		Cable cable = (Cable)pluginRegistry.findEntity(cableKey);
		return cabler.connectWithFiberStrand(pair,cable);
	}

	@Override
	public int connectWithFiberStrand(ConnectorPair pair, Key cable1Key, Key cable2Key) throws CablerException {
		Cable cable1 = (Cable)pluginRegistry.findEntity(cable1Key);
		Cable cable2 = (Cable)pluginRegistry.findEntity(cable2Key);
		return cabler.connectWithFiberStrand(pair,cable1,cable2);
	}

	/**
	 * Delegates with null port descriptions on both ends.
	 */
	@Override
	public int connectWithFiberStrand(Key aEquipmentKey, Key aConnectorKey,	Key zEquipmentKey, Key zConnectorKey, Key cableKey) throws CablerException {
		return connectWithFiberStrand(aEquipmentKey, aConnectorKey, null, zEquipmentKey, zConnectorKey, null, cableKey);
	}

	/**
	 * Delegates to the two-cable form with null port descriptions on both ends.
	 */
	@Override
	public int connectWithFiberStrand(Key aEquipmentKey, Key aConnectorKey,	Key zEquipmentKey, Key zConnectorKey, Key cable1Key, Key cable2Key) throws CablerException {
		return connectWithFiberStrand(aEquipmentKey, aConnectorKey, null, zEquipmentKey, zConnectorKey, null, cable1Key, cable2Key);
	}

	/**
	 * Looks up every key, port descriptions included, and returns the cabler's integer unchanged.
	 */
	@Override
	public int connectWithFiberStrand(Key aEquipmentKey, Key aConnectorKey, Key aPortDescKey,
			Key zEquipmentKey, Key zConnectorKey, Key zPortDescKey, Key cableKey) throws CablerException {
		Equipment aEquipment = (Equipment)pluginRegistry.findEntity(aEquipmentKey);
		Connector aConnector = (Connector)pluginRegistry.findEntity(aConnectorKey);
		PortDescription aPortDesc = (PortDescription)pluginRegistry.findEntity(aPortDescKey);
		Equipment zEquipment = (Equipment)pluginRegistry.findEntity(zEquipmentKey);
		Connector zConnector = (Connector)pluginRegistry.findEntity(zConnectorKey);
		PortDescription zPortDesc = (PortDescription)pluginRegistry.findEntity(zPortDescKey);
		Cable cable = (Cable)pluginRegistry.findEntity(cableKey);
		return cabler.connectWithFiberStrand(aEquipment,aConnector,aPortDesc,zEquipment,zConnector,zPortDesc,cable);
	}

	/**
	 * Same as the single-cable form but with two cables passed to the cabler.
	 */
	@Override
	public int connectWithFiberStrand(Key aEquipmentKey, Key aConnectorKey, Key aPortDescKey,
			Key zEquipmentKey, Key zConnectorKey, Key zPortDescKey, Key cable1Key, Key cable2Key) throws CablerException {
		Equipment aEquipment = (Equipment)pluginRegistry.findEntity(aEquipmentKey);
		Connector aConnector = (Connector)pluginRegistry.findEntity(aConnectorKey);
		PortDescription aPortDesc = (PortDescription)pluginRegistry.findEntity(aPortDescKey);
		Equipment zEquipment = (Equipment)pluginRegistry.findEntity(zEquipmentKey);
		Connector zConnector = (Connector)pluginRegistry.findEntity(zConnectorKey);
		PortDescription zPortDesc = (PortDescription)pluginRegistry.findEntity(zPortDescKey);
		Cable cable1 = (Cable)pluginRegistry.findEntity(cable1Key);
		Cable cable2 = (Cable)pluginRegistry.findEntity(cable2Key);
		return cabler.connectWithFiberStrand(aEquipment,aConnector,aPortDesc,zEquipment,zConnector,zPortDesc,cable1,cable2);
	}

	/**
	 * Only resolves the four keys; the removal itself is done by the cabler.
	 */
	@Override
	public void disconnectFiberStrand(Key aEquipmentKey, Key aConnectorKey, Key zEquipmentKey, Key zConnectorKey) throws CablerException {
		Equipment aEquipment = (Equipment)pluginRegistry.findEntity(aEquipmentKey);
		Connector aConnector = (Connector)pluginRegistry.findEntity(aConnectorKey);
		Equipment zEquipment = (Equipment)pluginRegistry.findEntity(zEquipmentKey);
		Connector zConnector = (Connector)pluginRegistry.findEntity(zConnectorKey);
		cabler.disconnectFiberStrand(aEquipment, aConnector, zEquipment, zConnector);
	}

	/**
	 * Creates a link-to-cable tie through the facade, passing null and 0 as its last two values,
	 * and returns the key of the new tie.
	 */
	@Override
	public Key tieCableToLink(Key cableKey, Key linkKey) {
	    Cable cable = (Cable) pluginRegistry.findEntity( cableKey );
	    Link link = (Link) pluginRegistry.findEntity( linkKey );
	    LinkCableTie tie = linkCableTieFacade.create().with(link,cable,null,0);
	    return tie.getKey();
	}

	/**
	 * Returns the existing placement when one of the cable's containers equals the plan, without
	 * creating a second one or renaming. Otherwise it creates a placement and then applies the
	 * rename rules to the cable. Any exception is logged and gives null, so callers never see a
	 * placement failure.
	 */
	private CablePlacement addCableToPlan(Cable cable, Plan plan)
	{
		try {
			// bail if this cable is already on the plan.
			for (VfdItemPlacement p : cable.getContainers())
			{
				// The cast assumes that every placement of a cable is a CablePlacement.
				if (p.getContainer().equals(plan))
					return (CablePlacement)p;
			}
			CablePlacement loc = (CablePlacement)cablePlacementFacade.create().with(cable, plan);
			// Renaming runs only when a new placement was made, after that placement exists.
			renameRulebase.autoName(cable);
			return loc;
		} catch (Exception e) {
			log.warn("Unable to add cable " + cable + " in plan " + plan, e);
			return null;
		}
	}
	
	/**
	 * Asks for the containers of the item that are Plans and uses the first key returned, so an
	 * item inside several plans gets the first one. A null key array gives null.
	 */
	private Plan findPlanForItem(VfdItem item) {
		VfdItemFilter filter = new VfdItemFilter() {
			@Override
			public boolean accept(VfdItem item) {
				return (item instanceof Plan);
			}
		};
		Key[] planKeys = vfdCommands.findContainerForItem(item.getKey(), filter);
		if (planKeys != null) {
			Key planKey = planKeys[0];
			return (Plan)pluginRegistry.findEntity(planKey);
		}
		return null;
	}

	/**
	 * Uses the plan of the first endpoint equipment in the cable's map order. It collects the
	 * horizontal raceways on that plan, plus the vertical ones when asked. It keeps those whose
	 * life-cycle state is compatible as a container of a Sketch child, each mapped to centerline
	 * points approximated with 0.02. A missing cable, a cable with no equipment, or equipment with
	 * no plan is logged and gives an empty map.
	 */
	private Map<IRaceway, List<Point3d>> getRacewayPolygons(Key key, boolean includeVerRaceway){
		// Get all cable raceways on the same plan with cable.
		LifeCycleState sketchState = new LifeCycleState().with("Sketch", "None", false);
		Map<IRaceway, List<Point3d>> racewayPolygons = new HashMap<IRaceway, List<Point3d>>();
		Keyed ent = pluginRegistry.findEntity(key);
		if ((ent != null) && (ent instanceof Cable)){
			Cable cable = (Cable) ent;
			Collection<Equipment> connectedEquipment = cable.getEndpointEquipment().values();
			if(!connectedEquipment.isEmpty()){
				Iterator<Equipment> iter = connectedEquipment.iterator();			
				Equipment equipment = iter.next();
				Plan plan = findPlanForItem(equipment);
				if(plan != null){
					List<IRaceway> raceways = new ArrayList<IRaceway>();
					raceways.addAll(racewayFacade.findOnPlan(plan,-1));
					if(includeVerRaceway)
						raceways.addAll(verticalracewayFacade.findOnPlan(plan,-1));
					for(IRaceway r : raceways){
						LifeCycleState lcs = null;
						// Anything that is not a Raceway is cast to VerticalRaceway, so the list
						// may hold only these two kinds.
						if(r instanceof Raceway)
							lcs = ((Raceway)r).getLifeCycleState();
						else
							lcs = ((VerticalRaceway)r).getLifeCycleState();
						if(LifeCycleState.isContainerStateCompatibleWithChildState(lcs, sketchState))
							racewayPolygons.put(r, cableRouter.approximateRacewayCenterline(r, 0.02));
					}
				}
				else{
					log.warn("autoRouteCables: plan not found for equipment: " + equipment);					
				}
			}
			else{
				log.warn("autoRouteCables: cable does not connect any equipment" + connectedEquipment.size());
			}
		}
		else{
			log.warn("autoRouteCables: cable key not found: " + key);
		}

		return racewayPolygons;
	}

	/**
	 * Each key is handled on its own: problems are logged and the loop goes on to the next key.
	 * Only cables with exactly two endpoint equipment whose first containing plan keys are equal
	 * get routed.
	 */
	@Override
	public void autoRouteCables(List<Key> keyList) {		
		if(keyList.size() > 0){
			// Reassigned for each cable, so raceways gathered for one cable never reach the next.
			Map<IRaceway, List<Point3d>> racewayPolygons = null;
			for(Key key : keyList){
				Keyed ent = pluginRegistry.findEntity(key);
				if ((ent != null) && (ent instanceof Cable)){
					Cable cable = (Cable) ent;
					Collection<Equipment> equipment = cable.getEndpointEquipment().values();
					if(equipment.size() == 2){
						Iterator<Equipment> iter = equipment.iterator();			
						Equipment equipment1 = iter.next();
						Equipment equipment2 = iter.next();
						
						NamedKey[] c1 = vfdCommands.findContainerForItem(equipment1.getKey(), new VfdItemFilter.ByClass(Plan.class));
						NamedKey[] c2 = vfdCommands.findContainerForItem(equipment2.getKey(), new VfdItemFilter.ByClass(Plan.class));
						// A null container array for either end, or different first plan keys,
						// stops routing for this cable.
						if((c1 == null) || (c2 == null) || !c1[0].equals(c2[0])){
							log.warn("autoRouteCables: cable connects equipment on different plans");
						}
						else
						{
							// read actual locations of equipment
							Point3d	equip1Loc = new Point3d(0, 0, 0);
							Point3d	equip2Loc = new Point3d(0, 0, 0);
							equip1Loc = vfdItemLocator.locationOnPlan(equipment1, equip1Loc);
							equip2Loc = vfdItemLocator.locationOnPlan(equipment2, equip2Loc);
							
							// Exact double comparison: ends at z 1.0 and 1.0 get horizontal
							// raceways only, while 1.0 and 1.0000001 also get vertical raceways.
							if(equip1Loc.z == equip2Loc.z){
								// The two equipment has same elevation, only 
								// route inside horizontal raceways.
								racewayPolygons = getRacewayPolygons(key, false);
							}
							else{
								racewayPolygons = getRacewayPolygons(key, true);
							}
							// The route is found from the raceway map built just above, so
							// raceways outside the first equipment's plan or in an incompatible
							// state are never part of it.
							List<IRaceway> racewayRoute = cableRouter.findPathThroughRaceways(equipment1, equipment2, racewayPolygons);
							// No route (e.g. ends at different heights with no vertical raceway
							// between them): the cable is left as it is.
							if (racewayRoute == null)
								log.warn("autoRouteCables: no route found for cable: " + key);
							else
								cableRouter.routeCableThroughRaceways(cable, equipment1, racewayRoute, equipment2);
						}
					}
					else{
						log.warn("autoRouteCables: cable does not connect exactly two pieces of equipment: " + equipment.size());
					}
				}
				else{
					log.warn("autoRouteCables: cable key not found: " + key);
				}
			}
		}

		// Lengths are logged for every cable in the list, including cables that were skipped above.
		// An InvalidStateException only prints a stack trace and does not stop the loop.
		if(log.isInfoEnabled()){
			// Each key is looked up again here; keys that are not cables are skipped.
			for(Key cableKey : keyList){
				Keyed logEnt = pluginRegistry.findEntity(cableKey);
				if (!(logEnt instanceof Cable))
					continue;
				Cable cable = (Cable)logEnt;
				try {
					// A cable whose length cannot be computed throws InvalidStateException, which
					// is caught below.
					double length = cableRouter.calculateCableLength(cable);
					log.info("cable[id = " + cable.getId() + "] = " + cable.getName() + "has length = "+  length + " meter");
				} catch (InvalidStateException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Keys that do not resolve to a cable are skipped without a log line; each cable found is
	 * unrouted through the router.
	 */
	@Override
	public void unRouteCables(List<Key> keyList) {		
		log.debug("unRouteCables: keyList size "+keyList.size());
		if(keyList.size() > 0){
			for(Key key : keyList){
				Keyed ent = pluginRegistry.findEntity(key);
				if ((ent != null) && (ent instanceof Cable)){
					Cable cable = (Cable) ent;
					cableRouter.unrouteCable(cable);
				}
			}
		}
	}

	/**
	 * Refinements pass to the cabler unchanged, and the proposed pairs come back without any cable
	 * being created.
	 */
	@Override
	public List<ConnectorPair> autoCableOneToOne(Key aEquipmentKey, Key zEquipmentKey, Collection<Refinement> refinements) throws CablerException {
		Equipment aEquipment = (Equipment)pluginRegistry.findEntity(aEquipmentKey);
		Equipment zEquipment = (Equipment)pluginRegistry.findEntity(zEquipmentKey);
		return cabler.autoCableOneToOne(aEquipment, zEquipment, refinements);
	}


	/**
	 * Library lookup first, registry second; the refinement is built with null as its first
	 * argument and the found model, which may itself be null.
	 */
	@Override
	public CableModelRefinement makeCableModelRefinement(Key cableModelKey) {
		CableModel model = (CableModel)vfdCommands.getVfdModelFromLibraryKey(cableModelKey);
		if (model == null) {
			model = (CableModel)pluginRegistry.findEntity(cableModelKey);
		}
		return new CableModelRefinement(null, model);
	}

	/**
	 * A null equipment key gives null equipment without a lookup, while the connector key is
	 * always looked up.
	 */
	@Override
	public ConnectorRefinement makeConnectorRefinement(Key equipmentKey, Key connectorKey) {
		Equipment equipment = (equipmentKey == null) ? null : (Equipment)pluginRegistry.findEntity(equipmentKey);
		Connector connector = (Connector)pluginRegistry.findEntity(connectorKey);
		return new ConnectorRefinement(equipment, connector);
	}

	
	/**
	 * Same null handling for the equipment key as the connector refinement; the connector type key
	 * is always looked up.
	 */
	@Override
	public ConnectorTypeRefinement makeConnectorTypeRefinement(Key equipmentKey, Key connectorTypeKey) {
		Equipment equipment = (equipmentKey == null) ? null : (Equipment)pluginRegistry.findEntity(equipmentKey);
		ConnectorType connectorType = (ConnectorType)pluginRegistry.findEntity(connectorTypeKey);
		return new ConnectorTypeRefinement(equipment, connectorType);
	}

	
	/**
	 * Same null handling for the equipment key; the port type key is always looked up.
	 */
	@Override
	public PortTypeRefinement makePortTypeRefinement(Key equipmentKey, Key portTypeKey) {
		Equipment equipment = (equipmentKey == null) ? null : (Equipment)pluginRegistry.findEntity(equipmentKey);
		PortType portType = (PortType)pluginRegistry.findEntity(portTypeKey);
		return new PortTypeRefinement(equipment, portType);
	}

	
	/**
	 * The face is used as given; only the equipment key is resolved, and a null key gives null
	 * equipment.
	 */
	@Override
	public FaceRefinement makeFaceRefinement(Key equipmentKey, Face face) {
		Equipment equipment = (equipmentKey == null) ? null : (Equipment)pluginRegistry.findEntity(equipmentKey);
		return new FaceRefinement(equipment, face);
	}
	
	/**
	 * Takes no arguments and builds a new refinement on each call.
	 */
	@Override
	public UseUnknownPortTypeRefinement makeUseUnknownPortTypeRefinement() {
		return new UseUnknownPortTypeRefinement();
	}

	
	/**
	 * Counts the cable's unused strands. A missing cable gives 0, the same answer as a cable with
	 * every strand in use.
	 */
	@Override
	public int getFiberBundleCapacity(Key cableKey) {
		Cable cable = (Cable)pluginRegistry.findEntity(cableKey);
		if (cable == null)
			return 0;
		return cable.getUnusedCableStrands().size();
	}

	
	/**
	 * Turns the cabler's cable-to-equipment map into a map from cable name and key to equipment
	 * name and key. Missing equipment gives null rather than an empty map.
	 */
	@Override
	public Map<NamedKey, NamedKey> getAttachedCables(Key equipmentKey) {
		try {
		Equipment equipment = (Equipment)pluginRegistry.findEntity(equipmentKey);
		if (equipment == null)
			return null;
		Map<Cable,Equipment> cables = cabler.getAttachedCables(equipment);
		Map<NamedKey,NamedKey> map = new HashMap<NamedKey,NamedKey>();
		for (Map.Entry<Cable,Equipment> me : cables.entrySet()) {
			map.put(new NamedKey(me.getKey().getKey(), me.getKey().getName()), new NamedKey(me.getValue().getKey(), me.getValue().getName()));
		}
		return map;
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	
	/**
	 * Same conversion as getAttachedCables, keyed by cable, for the plan; a plan key that resolves
	 * to nothing gives null.
	 */
	@Override
	public Map<NamedKey, NamedKey> getDanglingFiberBundles(Key planKey) {
		try {
		Plan plan = (Plan)pluginRegistry.findEntity(planKey);
		if (plan == null)
			return null;
		Map<Cable,Equipment> cables = cabler.getDanglingFiberBundles(plan);
		Map<NamedKey,NamedKey> map = new HashMap<NamedKey,NamedKey>();
		for (Map.Entry<Cable,Equipment> me : cables.entrySet()) {
			map.put(new NamedKey(me.getKey().getKey(), me.getKey().getName()), new NamedKey(me.getValue().getKey(), me.getValue().getName()));
		}
		return map;
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Keeps the cabler's order and pairs each cable's name and key with the integer that the
	 * cabler returned beside it; missing equipment gives null.
	 */
	@Override
	public List<Pair<NamedKey, Integer>> getAvailableFiberBundles(Key equipmentKey) {
		try {
		Equipment equipment = (Equipment)pluginRegistry.findEntity(equipmentKey);
		if (equipment == null)
			return null;
		List<Pair<Cable,Integer>> cables = cabler.getAvailableFiberBundles(equipment);
		List<Pair<NamedKey,Integer>> list = new ArrayList<Pair<NamedKey,Integer>>(cables.size());
		for (Pair<Cable,Integer> p : cables) {
			list.add(new Pair<NamedKey,Integer>(new NamedKey(p.getA().getKey(), p.getA().getName()), p.getB()));
		}
		return list;
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	
	/**
	 * Either end resolving to nothing gives null before the cabler is asked.
	 */
	@Override
	public List<Pair<NamedKey, Integer>> getAvailableFiberBundlesBetween(Key equipmentAKey, Key equipmentZKey) {
		try {
		Equipment equipmentA = (Equipment)pluginRegistry.findEntity(equipmentAKey);
		if (equipmentA == null)
			return null;
		Equipment equipmentZ = (Equipment)pluginRegistry.findEntity(equipmentZKey);
		if (equipmentZ == null)
			return null;
		List<Pair<Cable,Integer>> cables = cabler.getAvailableFiberBundlesBetween(equipmentA, equipmentZ);
		List<Pair<NamedKey,Integer>> list = new ArrayList<Pair<NamedKey,Integer>>(cables.size());
		for (Pair<Cable,Integer> p : cables) {
			list.add(new Pair<NamedKey,Integer>(new NamedKey(p.getA().getKey(), p.getA().getName()), p.getB()));
		}
		return list;
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	
	/**
	 * Attaches first and then places the cable on the equipment's plan. Any exception during
	 * placement is swallowed, so the attachment stands even when no placement is made.
	 */
	@Override
	public void attachCableToEquipment(Key cableKey, int cableEnd, Key equipmentKey) {
		Cable cable = (Cable)pluginRegistry.findEntity(cableKey);
		Equipment equip = (Equipment)pluginRegistry.findEntity(equipmentKey);
		cabler.attachCableToEquipment(cable, cableEnd, equip);
		try {
			// add the cable to a plan if one can be discovered.
			Plan plan = findPlanForItem(equip);
			if (plan != null)
				addCableToPlan(cable, plan);
		} catch (Exception ex) {
			// ignore
		}
	}

	
	/**
	 * Delegates with -1 as the cable end.
	 */
	@Override
	public void detachCableFromEquipment(Key cableKey, Key equipmentKey) {
		detachCableFromEquipment(cableKey, -1, equipmentKey);
	}

	
	/**
	 * Only resolves the keys; the cabler does the detaching for the given end.
	 */
	@Override
	public void detachCableFromEquipment(Key cableKey, int cableEnd, Key equipmentKey) {
		Cable cable = (Cable)pluginRegistry.findEntity(cableKey);
		Equipment equip = (Equipment)pluginRegistry.findEntity(equipmentKey);
		cabler.detachCableFromEquipment(cable, cableEnd, equip);
	}

	
	/**
	 * Gives -1 when the cabler finds no attachment between the cable and the equipment, otherwise
	 * the attachment's cable end.
	 */
	@Override
	public int findCableAttachmentEnd(Key cableKey, Key equipmentKey) {
		Cable cable = (Cable)pluginRegistry.findEntity(cableKey);
		Equipment equip = (Equipment)pluginRegistry.findEntity(equipmentKey);
		CableAttachment ca = cabler.findCableAttachment(cable, equip);
		if (ca == null)
			return -1;
		return ca.getCableEnd();
	}	
	
	/**
	 * The model must be a FiberBundleCableModel. A null model or any other type throws before the
	 * cabler is called. The new bundle gets default classifications but no routing check or plan
	 * placement.
	 */
	@Override
	public NamedKey createFiberBundle(String cableLabel, Key cableModelKey) throws CablerException {
		CableModel model = (CableModel)vfdCommands.getVfdModelFromLibraryKey(cableModelKey);
		if (model == null) {
			model = (CableModel)pluginRegistry.findEntity(cableModelKey);
		}
		if (model == null || !(model instanceof FiberBundleCableModel))
			throw new CablerException("createFiberBundle requires a fiber bundle cable model.");
		Cable c = cabler.createFiberBundle(cableLabel, (FiberBundleCableModel)model);
		if (c == null)
			return null;
		addDefaultClassifications(c);
		return new NamedKey(c.getKey(), c.getName());
	}

	
	/**
	 * Acts only on DetachedSecurityObject entities. The default classification names are read from
	 * the HTTP session of the current JSF request, and getSession(true) creates that session if
	 * there is none. Any exception, including the one raised when no FacesContext is current, is
	 * swallowed, so the entity keeps the classifications it already had.
	 */
	private void addDefaultClassifications(Keyed ent) {
		if (ent != null && ent instanceof DetachedSecurityObject)
		{
			try
			{
			    HttpSession session = (HttpSession)FacesContext.getCurrentInstance().getExternalContext().getSession(true);
			    List<String> c12ns = SecurityCommands.getDefaultClassificationNames(session);
				securityCommands.setClassificationsByName((DetachedSecurityObject)ent, c12ns);
			} catch (Exception ex) {}
		}
	}
}
