/*
 * Plans and creates cable connections between equipment for a container-managed session bean. The
 * planning methods pair source connectors with connectors drawn from pools: wallplates to patch
 * panels from wiring-rule-base pools, devices to devices from one shared device pool, and
 * one-to-one planning left entirely to the rule base. connectWithCables and connectWithCable then
 * turn each pair into a Cable with a mating on cable end 0 for the A side and end 1 for the Z
 * side. The fiber-bundle methods take a free strand and work out which end faces each piece of
 * equipment from existing matings, attachments and containment (card in chassis, rack, frame). The
 * remaining methods walk spliced strand chains to disconnect them, manage cable attachments, and
 * list dangling or available bundles.
 */
package com.dalvevan.vfd;

import com.google.inject.Inject;
import com.dalvevan.api.util.NamedComparator;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.util.PairComparator;
import com.dalvevan.lifecycle.LifeCycleLogicLocal;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.CableAttachment;
import com.dalvevan.vfd.entity.equipment.CableCableMating;
import com.dalvevan.vfd.entity.equipment.CableJunctionArrayMating;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.DeviceCableMating;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.SiteEntry;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vfd.entity.model.CableConnector;
import com.dalvevan.vfd.entity.model.CableConnectorAsg;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.FiberBundleCableModel;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.WallplateModel;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.CableAttachmentFacadeLocal;
import com.dalvevan.vnd.entity.facility.CableCableMatingFacadeLocal;
import com.dalvevan.vnd.entity.facility.CableFacadeLocal;
import com.dalvevan.vnd.entity.facility.CableJunctionArrayMatingFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceCableMatingFacadeLocal;
import com.dalvevan.vnd.entity.facility.MatingFacadeLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.rulebase.WiringRulebaseLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Holds no per-call state; every method works only through its arguments and the injected facades,
 * which create and look up the persisted cables, matings and attachments.
 */
@Stateless
public class Cabler implements CablerLocal {

	private static final Logger log = Logger.getLogger(Cabler.class);

	/**
	 * Creates each new Cable through create().with(model, label), both for single cables and for
	 * fiber bundles.
	 */
	@EJB
	@Inject
	private CableFacadeLocal cableFacade;

	/**
	 * Creates matings between a cable and a junction array, a wallplate or an antenna, recording
	 * the cable end and, for bundles, the strand.
	 */
	@EJB
	@Inject
	private CableJunctionArrayMatingFacadeLocal cableJunctionArrayMatingFacade;

	/**
	 * Supplies the per-connector patch panel pools for wallplate cabling and does all of the
	 * one-to-one planning.
	 */
	@EJB
	@Inject
	private WiringRulebaseLocal wiringRulebase;

	/**
	 * Creates matings between a cable and a device port, recording the port description that is
	 * resolved from the connector's assignment when none is given.
	 */
	@EJB
	private DeviceCableMatingFacadeLocal deviceCableMatingFacade;

	/**
	 * Creates cable-to-cable matings, both for chaining a new cable onto an existing cable's free
	 * end and for splicing two bundles strand to strand.
	 */
	@EJB
	private CableCableMatingFacadeLocal cableCableMatingFacade;

	/**
	 * whack and whackAll are handed the attachments and matings that detachCableFromEquipment and
	 * disconnectFiberStrand drop.
	 */
	@EJB
	private VinnyLocal vinny;

	/**
	 * Creates attachments between a cable end and equipment; findAll is also used to scan every
	 * attachment for dangling bundles.
	 */
	@EJB
	private CableAttachmentFacadeLocal cableAttachmentFacade;

	/**
	 * findPlacementInContainer, given a class filter, locates the enclosing chassis, rack, frame
	 * or plan of an item.
	 */
	@EJB
	private VfdCommandsLocal vfdCommands;

	/**
	 * Supplies the sketch life-cycle state against which a cable's own state is checked before it
	 * is offered as available.
	 */
	@EJB
	private LifeCycleLogicLocal lifeCycleLogic;

	@EJB
	private MatingFacadeLocal matingFacade;

	/**
	 * Compose a cable name, by default "Unnamed".
	 * @param e1 first equipment
	 * @param e2 second equipment
	 * @return name of cable
	 */
	private String makeCableName(Equipment e1, Equipment e2) {
		return "Unnamed";
	}

	/**
	 * Compose a cable name, by default "Unnamed".
	 * @param p1 first plan
	 * @param p2 second plan
	 * @return name of cable
	 */
	private String makeCableName(Plan p1, Plan p2) {
		return "Unnamed";
	}

	/**
	 * Associate each of one or more wallplate connectors to an infrastructure patch panel connector
	 * using the connector pools supplied by the wiring rule base.
	 * @param wallplates has model with link to wallplate connector (jack) objects
	 * @param wallplateConnectors group/model of connectors that will be used
	 * @param patchPanels inventory of patch panels available for assigning cable drops
	 * @return the wallplate to patch panel connector pairs
	 * @throws CablerException if not enough connectors are available
	 */
	@Override
	public List<ConnectorPair> autoCableWallPlates(Collection<Wallplate> wallplates, Collection<JunctionConnector> wallplateConnectors, Collection<PatchPanel> patchPanels) throws CablerException {
		log.debug("autoCableWallPlates: wallplateConnectors size: " + Integer.toString(wallplateConnectors.size()));
		// The rule base supplies a pool for each wallplate connector. Every nextConnector call
		// below takes the next connector from the pool for that jack, so calls that share a pool
		// also share its supply.
		Map<JunctionConnector, PatchPanelConnectorPool> poolMap = wiringRulebase.getPatchPanelConnectorPools(wallplateConnectors, patchPanels);
		// wallplates grouped by model
		Map<WallplateModel, List<Wallplate>> wallplateMap = new HashMap<WallplateModel, List<Wallplate>>();
		// Grouping by model lets each jack connector, which belongs to one wallplate model, be
		// matched to every wallplate of that model. For example, 3 wallplates of model M with 2
		// jack connectors on M give 6 pairs.
		for (Wallplate w: wallplates) {
			WallplateModel m = (WallplateModel) w.getModel();
			List<Wallplate> list = wallplateMap.get(m);
			if (list == null) {
				list = new ArrayList<Wallplate>();
				log.debug("Adding " + m.getName() + " to wallplateMap");
				wallplateMap.put(m, list);
			}
			list.add(w);
		}
		log.debug("wallplateMap size: " + Integer.toString(wallplateMap.size()));
		log.debug("wallplateConnectors size: " + Integer.toString(wallplateConnectors.size()));
		// accumulated wallplate to patch panel connections
		List<ConnectorPair> connections = new ArrayList<ConnectorPair>();
		log.debug("before wcList wallplateConnectors size: " + Integer.toString(wallplateConnectors.size()));
		List<JunctionConnector> wcList = new ArrayList<JunctionConnector>(wallplateConnectors);
		log.debug("after wcList wallplateConnectors size: " + Integer.toString(wallplateConnectors.size()));
		log.debug("wcList size: " + Integer.toString(wcList.size()));
		// The iteration order of the caller's connector collection decides which pooled patch
		// panel connectors each jack receives.
		for(JunctionConnector wc: wallplateConnectors) {
			log.debug("Looking at wc." + wc.getKey().getAsString() + ": " + wc.getLabel());
			// Jacks are matched to wallplates by model, never by wallplate instance, so each jack
			// connector stands for that jack on every wallplate of its model.
			WallplateModel m = (WallplateModel) wc.getJunction().getJunctionArrayModel();
			log.debug("Looking at m: " + m.getName());
			List<Wallplate> wList = wallplateMap.get(m);
			log.debug("Got the wc->m: size("+Integer.toString(wList == null ? 0 : wList.size())+")");
			// A connector whose model has no wallplate in the input produces no pairs and draws
			// nothing from its pool.
			if (wList != null) {
				for(Wallplate w: wList) {
					// One pool draw is made per (jack connector, wallplate) combination. A null
					// draw means the pool is exhausted, and the whole call then throws without
					// returning the pairs gathered so far.
					BoundConnector bc = poolMap.get(wc).nextConnector();
					if (bc == null) {
						throw new CablerException("Insufficient available connectors on patch panels");
					} else {
						// The wallplate and its jack fill the first pair slots and the pooled
						// patch panel connector the second. The null cable model leaves the choice
						// to the cableModel argument of connectWithCables.
						connections.add(new ConnectorPair(w, wc, bc.getEquipment(), bc.getConnector(), null, makeCableName(w, bc.getEquipment())));
					}
				}
			}
		}
		log.debug("autoCableWallPlates: returning " + connections.size() + " connections");
		return connections;
	}

	/**
	 * Every source connector is mapped to one single DeviceConnectorPool built over all target
	 * devices, so draws made for different connectors consume one shared supply. With 2 source
	 * connectors and 3 source devices of their model, that pool is drawn 6 times.
	 */
	private Map<PortConnector, DeviceConnectorPool> getDeviceConnectorPools(Collection<PortConnector> deviceConnectors, Collection<Device> targetDevices) throws CablerException {
		Map<PortConnector, DeviceConnectorPool> poolMap = new HashMap<PortConnector, DeviceConnectorPool>();
		// The pool gets its own list copy, so later changes to the caller's collection do not
		// alter the pool's contents.
		DeviceConnectorPool dcp = new DeviceConnectorPool(new ArrayList<Device>(targetDevices));
		for(PortConnector dc : deviceConnectors) {
			poolMap.put(dc, dcp);
		}
		return poolMap;
	}

	@Override
	public List<ConnectorPair> autoCableManyToMany(Collection<Device> sourceDevices, Collection<PortConnector> sourceConnectors, Collection<Device> targetDevices) throws CablerException {

		log.debug("autoCableManyToMany: Connectors size: " + Integer.toString(sourceConnectors.size()));

		Map<PortConnector, DeviceConnectorPool> poolMap = getDeviceConnectorPools(sourceConnectors, targetDevices);

		// source devices grouped by model
		Map<DeviceModel, List<Device>> deviceMap = new HashMap<DeviceModel, List<Device>>();
		// Devices with a null model are left out of the map and are never cabled.
		for (Device d: sourceDevices) {
			DeviceModel m = (DeviceModel) d.getModel();
			if (m != null) {
				List<Device> list = deviceMap.get(m);
				if (list == null) {
					list = new ArrayList<Device>();
					log.debug("Adding " + m.getName() + " to deviceMap");
					deviceMap.put(m, list);
				}
				list.add(d);
			}
		}

		log.debug("deviceMap size: " + Integer.toString(deviceMap.size()));
		log.debug("deviceConnectors size: " + Integer.toString(sourceConnectors.size()));
		// accumulated source to target device connections
		List<ConnectorPair> connections = new ArrayList<ConnectorPair>();
		log.debug("before dcList deviceConnectors size: " + Integer.toString(sourceConnectors.size()));
		List<PortConnector> dcList = new ArrayList<PortConnector>(sourceConnectors);
		log.debug("after dcList antennaConnectors size: " + Integer.toString(sourceConnectors.size()));
		log.debug("dcList size: " + Integer.toString(dcList.size()));
		// Each source connector is paired once with every source device of its model, with the
		// other end taken from the shared target-device pool.
		for(PortConnector pc: sourceConnectors) {
			log.debug("Looking at pc." + pc.getKey().getAsString() + ": " + pc.getLabel());
			Set<PortConnectorAsg> pcas = pc.getPortConnectorAsgs();
			// The device model comes from the first port assignment in the set's iteration order.
			// A connector with no assignment makes iterator().next() throw NoSuchElementException.
			PortConnectorAsg asg = pcas.iterator().next();
			DeviceModel m = asg.getPortDescription().getDeviceModel();
			log.debug("Looking at m: " + m.getName());
			List<Device> dList = deviceMap.get(m);
			log.debug("Got the pc->m: size("+Integer.toString(dList == null ? 0 : dList.size())+")");
			if (dList != null) {
				for(Device d: dList) {
					// As with wallplates, pool exhaustion aborts the whole call with a
					// CablerException.
					BoundConnector bc = poolMap.get(pc).nextConnector();
					if (bc == null) {
						throw new CablerException("Insufficient available connectors on devices");
					} else {
						connections.add(new ConnectorPair(d, pc, bc.getEquipment(), bc.getConnector(), null, makeCableName(d, bc.getEquipment())));
					}
				}
			}
		}
		log.debug("autoCableWallPlates: returning " + connections.size() + " connections");
		return connections;
	}

	@Override
	public List<Cable> connectWithCables(List<ConnectorPair> connections, CableModel cableModel) throws CablerException {
		log.debug("connectWithCables: " + connections.size() + " connections, model " + cableModel);
		// Only the argument or the first pair's own model is checked here. Later pairs without a
		// model fall back to the argument, and the per-cable overload throws if both are null. An
		// empty list with a non-null model returns an empty list, but an empty list with a null
		// model throws.
		if (cableModel == null && (connections.isEmpty() || connections.get(0).getCableModel() == null) ) {
			throw new CablerException("autoCable requires a cable model");
		}
		List<Cable> cables = new ArrayList<Cable>(connections.size());
		// Cables are created one per pair, in list order. If a later pair throws, the cables made
		// earlier in this call have already been passed to the facades.
		for(ConnectorPair pair : connections) {
			cables.add(connectWithCable(pair, cableModel));
		}
		return cables;
	}

	@Override
	public Cable connectWithCable(final ConnectorPair pair, final CableModel cableModel) throws CablerException {
		// A pair's own cable model takes precedence over the argument. Port descriptions are left
		// null so they are resolved from the connectors' assignments.
		return connectWithCable(pair.getaEquipment(), pair.getaConnector(), null, pair.getzEquipment(), pair.getzConnector(), null, pair.getCableLabel(), (pair.getCableModel() == null ? cableModel : pair.getCableModel()) );
	}

	@Override
	public Cable connectWithCable(final BoundConnector a, final BoundConnector z, final String cableLabel, final CableModel cableModel) throws CablerException {
		// Unpacks both bound connectors and leaves the port descriptions null for the same lookup.
		return connectWithCable(a.getEquipment(), a.getConnector(), null, z.getEquipment(), z.getConnector(), null, cableLabel, cableModel);
	}

	/**
	 * Takes the first two connector assignments in the model's iteration order. result[0] goes to
	 * cable end 0 (A side) and result[1] to end 1 (Z side). A model with fewer than two
	 * assignments makes next() throw NoSuchElementException.
	 */
	private CableConnector[] selectCableConnectors(CableModel cableModel) {
		CableConnector[] result = new CableConnector[2];
		Iterator<CableConnectorAsg> iter = cableModel.getCableConnectorAsgs().iterator();
		result[0] = iter.next().getCableConnector();
		result[1] = iter.next().getCableConnector();
		return result;
	}

	@Override
	public Cable connectWithCable(final Equipment aEquipment, final Connector aConnector, PortDescription aPortDesc, final Equipment zEquipment, final Connector zConnector, PortDescription zPortDesc, String cableLabel, final CableModel cableModel) throws CablerException {
		if (cableModel==null) {
			throw new CablerException("autoCable requires a cable model");
		}
		log.debug(String.format("connectWithCable: %s:%s - %s:%s with %s", aEquipment, aConnector, zEquipment, zConnector, cableModel));
		// A null or empty label is replaced by makeCableName before the cable is created.
		if (cableLabel == null || cableLabel.isEmpty()) {
			cableLabel = makeCableName(aEquipment, zEquipment);
		}
		// The cable is persisted before either end is checked, so an unhandled Z equipment type
		// throws after both the cable and the A-end mating were created.
		Cable cable = cableFacade.create().with(cableModel, cableLabel);
		log.debug("---- cable = " + cable);
		CableConnector[] cableConnectors = selectCableConnectors(cableModel);
		// Antennas are mated through the junction-array facade. On the A side the new cable is the
		// first argument and its end is 0, while on the Z side below the equipment comes first and
		// the end is 1. The argument order records which side of the mating the new cable sits on.
		if (aEquipment instanceof JunctionArray || aEquipment instanceof Antenna) {
			CableJunctionArrayMating mating = cableJunctionArrayMatingFacade.create().with(cable, aEquipment, cableConnectors[0], aConnector, 0);
			log.debug("---- mating = " + mating);
		} else if (aEquipment instanceof Device) {
			// With no port description given, the connector is cast to PortConnector and its first
			// assignment supplies the description. An empty assignment set raises a
			// CablerException.
			if (aPortDesc == null) {
				Set<PortConnectorAsg> asgs = ((PortConnector)aConnector).getPortConnectorAsgs();
				if (! asgs.iterator().hasNext()) {
					log.debug("---- cannot create DeviceCableMating: no PortConnectorAsg found for " + aConnector);
					throw new CablerException("No port assignment found for A end.");
				}
				aPortDesc = asgs.iterator().next().getPortDescription();
			}
			DeviceCableMating mating = deviceCableMatingFacade.create().with(cable, aEquipment, cableConnectors[0], aConnector, aPortDesc, 0);
			log.debug("---- mating = " + mating);
		} else if (aEquipment instanceof Cable) {
			// Chains cables: the existing cable's unused end is mated to end 0 of the new cable.
			int otherCableEnd = ((Cable) aEquipment).getUnusedCableEnd();
			Mating m = cableCableMatingFacade.create().with(cable, aEquipment, cableConnectors[0], aConnector, 0, otherCableEnd);
			log.debug("---- mating = " + m);
		} else {
			log.debug("---- cannot create mating: Unhandled Equipment type " + aEquipment);
			throw new CablerException("Unhandled Equipment type for A end.");
		}
		// The Z side follows the same type dispatch as the A side, using the cable's second
		// connector and end 1.
		if (zEquipment instanceof JunctionArray || zEquipment instanceof Antenna) {
			CableJunctionArrayMating mating = cableJunctionArrayMatingFacade.create().with(zEquipment, cable, zConnector, cableConnectors[1], 1);
			log.debug("---- mating = " + mating);
		} else if (zEquipment instanceof Device) {
			if (zPortDesc == null) {
				Set<PortConnectorAsg> asgs = ((PortConnector)zConnector).getPortConnectorAsgs();
				if (! asgs.iterator().hasNext()) {
					log.debug("---- cannot create DeviceCableMating: no PortConnectorAsg found for " + zConnector);
					throw new CablerException("No port assignment found for Z end.");
				}
				zPortDesc = asgs.iterator().next().getPortDescription();
			}
			DeviceCableMating mating = deviceCableMatingFacade.create().with(zEquipment, cable, zConnector, cableConnectors[1], zPortDesc, 1);
			log.debug("---- mating = " + mating);
		} else if (zEquipment instanceof Cable) {
			int otherCableEnd = ((Cable) zEquipment).getUnusedCableEnd();
			// The existing cable is the A side of this mating, so its unused end comes before the
			// new cable's end 1.
			Mating m = cableCableMatingFacade.create().with(zEquipment, cable, zConnector, cableConnectors[1], otherCableEnd, 1);
			log.debug("---- mating = " + m);
		} else {
			log.debug("---- cannot create mating: Unhandled Equipment type " + zEquipment);
			throw new CablerException("Unhandled Equipment type for Z end.");
		}
		return cable;
	}

	@Override
	public List<ConnectorPair> autoCableOneToOne(final Equipment aEquipment, final Equipment zEquipment, final Collection<Refinement> refinements) throws CablerException {
		// No local logic runs; the returned pairs come straight from the wiring rule base.
		return wiringRulebase.autoCableOneToOne(aEquipment, zEquipment, refinements);
	}

	@Override
	public List<Integer> connectWithFiberStrands(List<ConnectorPair> connections, Cable cable)
		throws CablerException
	{
		log.debug("connectWithFiberStrands: " + connections.size() + " connections, cable " + cable);
		// The cable and its model are checked once before any strand is used, so a wrong cable
		// creates nothing. Each pair then takes one strand, and the returned list gives the strand
		// index for each pair in order.
		if (cable==null) {
			throw new CablerException("connectWithFiberStrands requires a cable");
		}
		if (!(cable.getModel() instanceof FiberBundleCableModel) ) {
			throw new CablerException("connectWithFiberStrands requires a fiber bundle cable.");
		}
		List<Integer> strands = new ArrayList<Integer>(connections.size());
		for(ConnectorPair pair: connections) {
			strands.add(connectWithFiberStrand(pair, cable));
		}
		return strands;
	}

	@Override
	public List<Integer> connectWithFiberStrands(List<ConnectorPair> connections, Cable cable1, Cable cable2)
		throws CablerException
	{
		log.debug("connectWithFiberStrands: " + connections.size() + " connections, cable1=" + cable1 + " cable2=" + cable2);
		// Both cables are checked before any pair is processed. Each pair is spliced across cable1
		// and cable2, and the list records the strand used on cable1.
		if (cable1==null || cable2==null) {
			throw new CablerException("connectWithFiberStrands requires a cable");
		}
		if (!(cable1.getModel() instanceof FiberBundleCableModel) ) {
			throw new CablerException("connectWithFiberStrands requires a fiber bundle cable.");
		}
		if (!(cable2.getModel() instanceof FiberBundleCableModel) ) {
			throw new CablerException("connectWithFiberStrands requires a fiber bundle cable.");
		}
		List<Integer> strands = new ArrayList<Integer>(connections.size());
		for(ConnectorPair pair: connections) {
			strands.add(connectWithFiberStrand(pair, cable1, cable2));
		}
		return strands;
	}

	@Override
	public int connectWithFiberStrand(final ConnectorPair pair, final Cable cable)
		throws CablerException
	{
		// Port descriptions are left null so the strand methods derive them from the connectors'
		// assignments.
		return connectWithFiberStrand(pair.getaEquipment(), pair.getaConnector(), null, pair.getzEquipment(), pair.getzConnector(), null, cable);
	}

	@Override
	public int connectWithFiberStrand(final ConnectorPair pair, final Cable cable1, final Cable cable2)
		throws CablerException
	{
		return connectWithFiberStrand(pair.getaEquipment(), pair.getaConnector(), null, pair.getzEquipment(), pair.getzConnector(), null, cable1, cable2);
	}

	@Override
	public int connectWithFiberStrand (final Equipment aEquipment, final Connector aConnector, PortDescription aPortDesc, final Equipment zEquipment, final Connector zConnector, PortDescription zPortDesc, final Cable cable)
		throws CablerException
	{
		if (cable==null) {
			throw new CablerException("connectWithFiberStrand requires a cable.");
		}
		if (!(cable.getModel() instanceof FiberBundleCableModel) ) {
			throw new CablerException("connectWithFiberStrand requires a fiber bundle cable.");
		}
		FiberBundleCableModel cableModel = (FiberBundleCableModel) cable.getModel();
		log.debug(String.format("connectWithFiberStrand: %s:%s - %s:%s with %s",
				aEquipment, aConnector, zEquipment, zConnector, cable));
		// Valid strand indices run from 0 to getNumberStrands()-1. For a 12-strand model, an
		// unused index of 12 means every strand is taken, and the call throws before creating any
		// mating.
		int strand = cable.getUnusedCableStrand();
		if (strand >= cableModel.getNumberStrands()) {
			throw new CablerException("All strands of the fiber bundle are used.");
		}
		// ends[0] is the end and cable connector facing aEquipment, and ends[1] is the opposite
		// end with the other connector. The Z side is mated on ends[1], so both matings carry the
		// same strand on opposite ends of the bundle.
		Pair<Integer, Connector>[] ends = findCableEndForEquipment(cable, aEquipment);
		// Only junction arrays and devices are accepted here; antennas and cables fall to the
		// exception branch.
		if (aEquipment instanceof JunctionArray) {
			cableJunctionArrayMatingFacade.create().with(cable, aEquipment, ends[0].getB(), aConnector, ends[0].getA(), strand);
		} else if (aEquipment instanceof Device) {
			if (aPortDesc == null) {
				Set<PortConnectorAsg> asgs = ((PortConnector)aConnector).getPortConnectorAsgs();
				if (! asgs.iterator().hasNext()) {
					throw new CablerException("Unhandled Equipment type for A end.");
				}
				aPortDesc = asgs.iterator().next().getPortDescription();
			}
			deviceCableMatingFacade.create().with(cable, aEquipment, ends[0].getB(), aConnector, aPortDesc, ends[0].getA(), strand);
		} else {
			throw new CablerException("Unhandled Equipment type for A end.");
		}
		// The A-end mating already exists by this point, so an unhandled Z type throws after one
		// mating was created.
		if (zEquipment instanceof JunctionArray) {
			cableJunctionArrayMatingFacade.create().with(zEquipment, cable, zConnector, ends[1].getB(), ends[1].getA(), strand);
		} else if (zEquipment instanceof Device) {
			if (zPortDesc == null) {
				Set<PortConnectorAsg> asgs = ((PortConnector)zConnector).getPortConnectorAsgs();
				if (! asgs.iterator().hasNext()) {
					throw new CablerException("Unhandled Equipment type for Z end.");
				}
				zPortDesc = asgs.iterator().next().getPortDescription();
			}
			deviceCableMatingFacade.create().with(zEquipment, cable, zConnector, ends[1].getB(), zPortDesc, ends[1].getA(), strand);
		} else {
			throw new CablerException("Unhandled Equipment type for Z end.");
		}
		return strand;
	}

	@Override
	public int connectWithFiberStrand (final Equipment aEquipment, final Connector aConnector, PortDescription aPortDesc, final Equipment zEquipment, final Connector zConnector, PortDescription zPortDesc, final Cable cable1, final Cable cable2)
		throws CablerException
	{
		if (cable1==null || cable2==null) {
			throw new CablerException("connectWithFiberStrand requires a cable.");
		}
		// When both arguments are the same cable, the single-bundle path handles it with one
		// strand.
		if (cable1.equals(cable2)) {
			return connectWithFiberStrand(aEquipment, aConnector, aPortDesc, zEquipment, zConnector, zPortDesc, cable1);
		}
		if (!(cable1.getModel() instanceof FiberBundleCableModel) ) {
			throw new CablerException("connectWithFiberStrand requires a fiber bundle cable.");
		}
		if (!(cable2.getModel() instanceof FiberBundleCableModel) ) {
			throw new CablerException("connectWithFiberStrand requires a fiber bundle cable.");
		}
		FiberBundleCableModel cableModel1 = (FiberBundleCableModel) cable1.getModel();
		FiberBundleCableModel cableModel2 = (FiberBundleCableModel) cable2.getModel();
		log.debug(String.format("connectWithFiberStrand: %s:%s - %s:%s with %s and %s",
								aEquipment, aConnector, zEquipment, zConnector, cable1, cable2));
		// Free strands on both bundles are confirmed before any mating is created.
		int strand1 = cable1.getUnusedCableStrand();
		if (strand1 >= cableModel1.getNumberStrands()) {
			throw new CablerException("All strands of the fiber bundle are used.");
		}
		int strand2 = cable2.getUnusedCableStrand();
		if (strand2 >= cableModel2.getNumberStrands()) {
			throw new CablerException("All strands of the fiber bundle are used.");
		}
		// ends1 is oriented toward A on cable1 and ends2 toward Z on cable2. Their far ends,
		// ends1[1] and ends2[1], are the ones spliced together.
		Pair<Integer, Connector>[] ends1 = findCableEndForEquipment(cable1, aEquipment);
		Pair<Integer, Connector>[] ends2 = findCableEndForEquipment(cable2, zEquipment);
		log.debug("------ picked cable ends\nends1[0] = " + ends1[0] + "\nends1[1] = " + ends1[1]
				+ "\nends2[0] = " + ends2[0] + "\nends2[1] = " + ends2[1]);
		if (aEquipment instanceof JunctionArray) {
			cableJunctionArrayMatingFacade.create().with(cable1, aEquipment, ends1[0].getB(), aConnector, ends1[0].getA(), strand1);
		} else if (aEquipment instanceof Device) {
			if (aPortDesc == null) {
				Set<PortConnectorAsg> asgs = ((PortConnector)aConnector).getPortConnectorAsgs();
				if (! asgs.iterator().hasNext()) {
					throw new CablerException("Unhandled Equipment type for A end.");
				}
				aPortDesc = asgs.iterator().next().getPortDescription();
			}
			deviceCableMatingFacade.create().with(cable1, aEquipment, ends1[0].getB(), aConnector, aPortDesc, ends1[0].getA(), strand1);
		} else {
			throw new CablerException("Unhandled Equipment type for A end.");
		}
		// The splice joins the far ends of the two bundles, carrying strand1 on cable1 to strand2
		// on cable2. It is created after the A mating and before the Z mating.
		cableCableMatingFacade.create().with(cable1, cable2, ends1[1].getB(), ends2[1].getB(), ends1[1].getA(), ends2[1].getA(), strand1, strand2);
		if (zEquipment instanceof JunctionArray) {
			cableJunctionArrayMatingFacade.create().with(zEquipment, cable2, zConnector, ends2[0].getB(), ends2[0].getA(), strand2);
		} else if (zEquipment instanceof Device) {
			if (zPortDesc == null) {
				Set<PortConnectorAsg> asgs = ((PortConnector)zConnector).getPortConnectorAsgs();
				if (! asgs.iterator().hasNext()) {
					throw new CablerException("Unhandled Equipment type for Z end.");
				}
				zPortDesc = asgs.iterator().next().getPortDescription();
			}
			deviceCableMatingFacade.create().with(zEquipment, cable2, zConnector, ends2[0].getB(), zPortDesc, ends2[0].getA(), strand2);
		} else {
			throw new CablerException("Unhandled Equipment type for Z end.");
		}
		log.debug(String.format("connected using fiber strands %d and %d", strand1, strand2));
		// Only cable1's strand is returned; strand2 appears only in the log.
		return strand1;
	}

	@SuppressWarnings("unchecked")
	private Pair<Integer, Connector>[] findCableEndForEquipment(Cable cable, Equipment equipment) throws CablerException {
		// Generic arrays cannot be created directly, so a raw Pair array is cast, which is why the
		// annotation is needed.
		Pair<Integer, Connector>[] out = new Pair[2];
		// Holds the model's cable connectors in assignment order; the other(...) lookups below
		// treat this as the two-connector set.
		List<Connector> cableConnectors = new ArrayList<Connector>(2);
		for(CableConnectorAsg c : cable.getModel().getCableConnectorAsgs() ) {
			cableConnectors.add(c.getCableConnector());
		}
		// special conditions first
		if (cable.getAllMatings().isEmpty() && cable.getCableAttachments().isEmpty()) {
			out[0] = new Pair<Integer, Connector>(0, cableConnectors.get(0));
			out[1] = new Pair<Integer, Connector>(1, cableConnectors.get(1));
			return out;
		}
		// If the equipment is already mated to this cable, that end is reused, so new strands land
		// on the same side as earlier ones.
		if (!cable.getAllMatings().isEmpty()) {
			Pair<Integer, Connector> p;
			Set<Equipment> sibs = new HashSet<Equipment>();
			sibs.add(equipment);
			p = findCableEndfromMatings(cable, sibs);
			if (p!=null) {
				out[0] = new Pair<Integer, Connector>(p.getA(), p.getB());
				out[1] = new Pair<Integer, Connector>(other(p.getA()), other(p.getB(), cableConnectors));
				return out;
			}
		}
		// A card is replaced by its chassis. If no chassis placement exists, equipment becomes
		// null; the instanceof checks then fail and no attachment matches, so only the two
		// end-choosing fallbacks at the bottom can apply.
		if (equipment instanceof Card) {
			equipment = findChassisForCard((Card) equipment);
		}
		if (equipment instanceof Chassis || equipment instanceof JunctionArray) {
			if (!cable.getAllMatings().isEmpty()) {
				Pair<Integer, Connector> p;
				// The descendant set includes the equipment itself, so a mating on any card inside
				// the chassis orients the cable.
				Set<Equipment> sibs = findDescendantsForEquip(equipment);
				p = findCableEndfromMatings(cable, sibs);
				if (p!=null) {
					out[0] = new Pair<Integer, Connector>(p.getA(), p.getB());
					out[1] = new Pair<Integer, Connector>(other(p.getA()), other(p.getB(), cableConnectors));
					return out;
				}
			}
		}
		for(CableAttachment ca : cable.getCableAttachments()) {
			if (ca.getEquipment().equals(equipment)) {
				Connector c = findConnectorForCableEnd(ca.getCableEnd(), cable);
				out[0] = new Pair<Integer, Connector>(ca.getCableEnd(), c);
				out[1] = new Pair<Integer, Connector>(other(ca.getCableEnd()), other(c, cableConnectors));
				return out;
			}
			// Example: a bundle attached by end 1 to a rack, with the equipment being a panel
			// placed in that rack, gives out[0] = end 1.
			Set<Equipment> sibs = findDescendantsForEquip(ca.getEquipment());
			if (sibs.contains(equipment)) { // equipment is a descendant of the attached equipment
				Connector c = findConnectorForCableEnd(ca.getCableEnd(), cable);
				out[0] = new Pair<Integer, Connector>(ca.getCableEnd(), c);
				out[1] = new Pair<Integer, Connector>(other(ca.getCableEnd()), other(c, cableConnectors));
				return out;
			}
		}
		// The rack is tried first, and the frame only when no rack placement is found.
		if (equipment instanceof Chassis || equipment instanceof JunctionArray) { // maybe within a rack
			Rack rack = findRackForEquipment(equipment);
			if (rack != null) {
				for(CableAttachment ca : cable.getCableAttachments()) {
					if (ca.getEquipment().equals(rack)) {
						Connector c = findConnectorForCableEnd(ca.getCableEnd(), cable);
						out[0] = new Pair<Integer, Connector>(ca.getCableEnd(), c);
						out[1] = new Pair<Integer, Connector>(other(ca.getCableEnd()), other(c, cableConnectors));
						return out;
					}
				}
				if (!cable.getAllMatings().isEmpty()) {
					Pair<Integer, Connector> p;
					Set<Equipment> sibs = findDescendantsForEquip(rack);
					p = findCableEndfromMatings(cable, sibs);
					if (p!=null) {
						out[0] = new Pair<Integer, Connector>(p.getA(), p.getB());
						out[1] = new Pair<Integer, Connector>(other(p.getA()), other(p.getB(), cableConnectors));
						return out;
					}
				}
			} else { // maybe within a frame
				Frame frame = findFrameForEquipment(equipment);
				if (frame != null) {
					for(CableAttachment ca : cable.getCableAttachments()) {
						if (ca.getEquipment().equals(frame)) {
							Connector c = findConnectorForCableEnd(ca.getCableEnd(), cable);
							out[0] = new Pair<Integer, Connector>(ca.getCableEnd(), c);
							out[1] = new Pair<Integer, Connector>(other(ca.getCableEnd()), other(c, cableConnectors));
							return out;
						}
					}
					if (!cable.getAllMatings().isEmpty()) {
						Pair<Integer, Connector> p;
						Set<Equipment> sibs = findDescendantsForEquip(frame);
						p = findCableEndfromMatings(cable, sibs);
						if (p!=null) {
							out[0] = new Pair<Integer, Connector>(p.getA(), p.getB());
							out[1] = new Pair<Integer, Connector>(other(p.getA()), other(p.getB(), cableConnectors));
							return out;
						}
					}
				}
			}
		}
		// pick the lowest cable end that has no attachment yet
		if (!cable.getCableAttachments().isEmpty()) {
			// Example: with attachments on end 0 only, end is 1; with ends {0, 1}, end is 2, and
			// other(2) yields 0.
			Set<Integer> cableEnds = new HashSet<Integer>();
			for(CableAttachment ca : cable.getCableAttachments()) {
				cableEnds.add(ca.getCableEnd());
			}
			int end = 0;
			while (cableEnds.contains(end)) ++end;
			Connector c = findConnectorForCableEnd(end, cable);
			out[0] = new Pair<Integer, Connector>(end, c);
			out[1] = new Pair<Integer, Connector>(other(end), other(c, cableConnectors));
			return out;
		}
		// No attachment and no containment match applies, so the cable itself chooses the end,
		// along with whatever connector findConnectorForCableEnd infers for it.
		int end = cable.getUnusedCableEnd();
		Connector c = findConnectorForCableEnd(end, cable);
		out[0] = new Pair<Integer, Connector>(end, c);
		out[1] = new Pair<Integer, Connector>(other(end), other(c, cableConnectors));
		return out;
	}

	/**
	 * Returns the first connector in col that is not equal to con; with a two-connector model this
	 * is the opposite end's connector. If every entry equals con, for example when both
	 * assignments name the same connector, it returns null.
	 */
	private Connector other(Connector con, Collection<Connector> col) {
		for (Connector c: col) {
			if (!c.equals(con))
				return c;
		}
		return null;
	}

	private int other(int end) {
		// Maps 0 to 1 and every other value, including 1 and 2, to 0.
		return ((end==0) ? 1 : 0);
	}

	/**
	 * Returns, for the first mating in the cable's iteration order that has an A or Z side in
	 * sibs, the cable end of that mating and the connector on the opposite side, which is the
	 * cable's own connector. For a cable-cable splice, the end taken is the one on the side
	 * opposite the matched equipment. Mating subtypes other than the three handled are skipped,
	 * and null means there was no match.
	 */
	private Pair<Integer, Connector> findCableEndfromMatings(Cable cable, Set<Equipment> sibs) {
		for(Mating m : cable.getAllMatings()) {
			if (sibs.contains(m.getAEquipment())) {
				if (m instanceof CableJunctionArrayMating)
					return new Pair<Integer, Connector>((((CableJunctionArrayMating)m).getCableEnd()) ,(m.getZConnector()));
				if (m instanceof DeviceCableMating)
					return new Pair<Integer, Connector>((((DeviceCableMating)m).getCableEnd()) ,(m.getZConnector()));
				if (m instanceof CableCableMating)
					return new Pair<Integer, Connector>((((CableCableMating)m).getZCableEnd()) ,(m.getZConnector()));
			}
			if (sibs.contains(m.getZEquipment())) {
				if (m instanceof CableJunctionArrayMating)
					return new Pair<Integer, Connector>((((CableJunctionArrayMating)m).getCableEnd()) ,(m.getAConnector()));
				if (m instanceof DeviceCableMating)
					return new Pair<Integer, Connector>((((DeviceCableMating)m).getCableEnd()) ,(m.getAConnector()));
				if (m instanceof CableCableMating)
					return new Pair<Integer, Connector>((((CableCableMating)m).getACableEnd()) ,(m.getAConnector()));
			}
		}
		return null;
	}

	private Chassis findChassisForCard(Card item) {
		// A null result means the card has no chassis placement; otherwise the container of the
		// first placement found is used.
		VfdItemPlacement[] p = vfdCommands.findPlacementInContainer(item, new VfdItemFilter.ByClass(Chassis.class));
		if (p==null) {
			return null;
		}
		return (Chassis) p[0].getContainer();
	}

	private Rack findRackForEquipment(Equipment item) {
		// Same lookup filtered to racks; null when the item is not placed in one.
		VfdItemPlacement[] p = vfdCommands.findPlacementInContainer(item, new VfdItemFilter.ByClass(Rack.class));
		if (p==null) {
			return null;
		}
		return (Rack) p[0].getContainer();
	}

	private Frame findFrameForEquipment(Equipment item) {
		// Same lookup filtered to frames; used only when no rack was found.
		VfdItemPlacement[] p = vfdCommands.findPlacementInContainer(item, new VfdItemFilter.ByClass(Frame.class));
		if (p==null) {
			return null;
		}
		return (Frame) p[0].getContainer();
	}

	/**
	 * Collects the item and, recursively, every Equipment placed inside it at any depth. Placed
	 * items that are not Equipment are skipped and not descended into.
	 */
	private Set<Equipment> findDescendantsForEquip(Equipment item) {
		Set<Equipment> set = new HashSet<Equipment>();
		findDescendantsForEquip(item, set);
		return set;
	}

	private void findDescendantsForEquip(Equipment item, Set<Equipment> set) {
		set.add(item);
		for(VfdItemPlacement p : item.getContent()) {
			if (p.getItem() instanceof Equipment)
				findDescendantsForEquip((Equipment) p.getItem(), set);
		}
	}

	/**
	 * Looks through the cable's matings for one on the requested end and returns the cable's
	 * connector there. If none matches but another end is mated, it returns the model connector
	 * different from that one. For example, with only end 0 mated on connector C0, a request for
	 * end 1 returns the model's other connector. With no matings at all, it returns the first
	 * model connector.
	 */
	private Connector findConnectorForCableEnd(int end, Cable cable) {
		Connector otherCon = null;
		for(Mating m : cable.getAllMatings()) {
			if (cable.equals(m.getAEquipment())) {
				if (m instanceof CableJunctionArrayMating) {
					if (((CableJunctionArrayMating)m).getCableEnd() == end)
						return m.getAConnector();
					else otherCon = m.getAConnector();
				}
				if (m instanceof DeviceCableMating) {
					if (((DeviceCableMating)m).getCableEnd() == end)
						return m.getAConnector();
					else otherCon = m.getAConnector();
				}
				if (m instanceof CableCableMating) {
					if (((CableCableMating)m).getACableEnd() == end)
						return m.getAConnector();
					else otherCon = m.getAConnector();
				}
			} else if (cable.equals(m.getZEquipment())) {
				if (m instanceof CableJunctionArrayMating) {
					if (((CableJunctionArrayMating)m).getCableEnd() == end)
						return m.getZConnector();
					else otherCon = m.getZConnector();
				}
				if (m instanceof DeviceCableMating) {
					if (((DeviceCableMating)m).getCableEnd() == end)
						return m.getZConnector();
					else otherCon = m.getZConnector();
				}
				if (m instanceof CableCableMating) {
					if (((CableCableMating)m).getZCableEnd() == end)
						return m.getZConnector();
					else otherCon = m.getZConnector();
				}
			}
		}
		if (otherCon!=null) {
			// return the connector that isn't otherCon
			for (CableConnectorAsg ca : cable.getModel().getCableConnectorAsgs()) {
				if (!otherCon.equals(ca.getCableConnector()))
					return ca.getCableConnector();
			}
		}
		return cable.getModel().getCableConnectorAsgs().iterator().next().getCableConnector();
	}

	@Override
	public void disconnectFiberStrand(Equipment aEquipment, Connector aConnector, Equipment zEquipment, Connector zConnector) throws CablerException {
		// Each end must already have a mating on the given connector; otherwise the call throws
		// before anything is removed.
		Mating aMating = aEquipment.getMatingOnConnector(aConnector);
		if (aMating==null) {
			throw new CablerException("No cable connected to A end.");
		}
		Mating zMating = zEquipment.getMatingOnConnector(zConnector);
		if (zMating==null) {
			throw new CablerException("No cable connected to Z end.");
		}
		log.debug("Initializing set of matings to remove");
		// Insertion order is kept for processing, and a mating reached twice is stored once.
		Set<Mating> matings = new LinkedHashSet<Mating>();
		log.debug("disconnectFiberStrand - need to remove aMating " + aMating);
		matings.add(aMating);
		log.debug("disconnectFiberStrand - need to remove zMating " + zMating);
		matings.add(zMating);
		// Walks from the A mating across its cable to the mating at the opposite end, hopping
		// through each cable-cable splice. Example: A, cable1, splice, cable2, Z gives bMating =
		// splice; the walk then moves to cable2, and the final bMating is the mating at Z on
		// cable2.
		Cable cable = aMating.getFirstCable();
		Mating bMating = cable.getOppositeMating(aMating, false);
		while (bMating instanceof CableCableMating) {
			log.debug("disconnectFiberStrand - need to remove bMating " + bMating + " as it is opposite end of aMating on cable " + cable);
			matings.add(bMating);
			cable = (Cable) bMating.getOtherEquipment(cable);
			bMating = cable.getOppositeMating(bMating, false);
		}
		// The chain must end exactly at zMating. The check comes before any change, so a mismatch
		// leaves all matings in place.
		if (!bMating.equals(zMating)) {
			throw new CablerException("Cannot disconnect fiber strand: ends do not match.");
		}
		List<Mating> matingsToWhack = new ArrayList<Mating>(matings.size());
		// Each mating is unlinked from the lists of both end equipments, null sides skipped,
		// before all of them are passed to whackAll in one call.
		for(Mating m: matings) {
			log.debug("Processing mating removal for " + m + " m.getAEquipment = " + m.getAEquipment() + ", m.getZEquipment = " + m.getZEquipment());
			if (m.getAEquipment() != null) {
				m.getAEquipment().removeFromAMatings(m);
			}
			if (m.getZEquipment() != null) {
				m.getZEquipment().removeFromZMatings(m);
			}
			matingsToWhack.add(m);
		}
		vinny.whackAll(matingsToWhack);
	}

	@Override
	public Map<Cable, Equipment> getAttachedCables(Equipment equipment) {
		// Maps each attached cable to the equipment at its opposite attachment, or to null when
		// the other end is unattached. A cable attached to this equipment at both ends keeps only
		// the entry from the later attachment.
		Map<Cable, Equipment> map = new HashMap<Cable, Equipment>();
		for(CableAttachment ca : equipment.getCableAttachments()) {
			Cable cable = ca.getCable();
			CableAttachment caZ = ca.getOppositeAttachment();
			map.put(cable, (caZ==null ? null : caZ.getEquipment()));
		}
		return map;
	}

	@Override
	public Map<Cable, Equipment> getDanglingFiberBundles(Plan plan) {
		Map<Cable, Equipment> map = new HashMap<Cable, Equipment>();
		// Scans every attachment in the store, skipping site entries and attachments that have an
		// opposite attachment. What remains is kept only if its equipment's first Plan placement
		// belongs to the given plan.
		for(CableAttachment ca : cableAttachmentFacade.findAll()) {
			if (ca.getEquipment() instanceof SiteEntry)
				continue;
			if (ca.getOppositeAttachment() != null)
				continue;
			VfdItemPlacement[] p = vfdCommands.findPlacementInContainer(ca.getEquipment(), new VfdItemFilter.ByClass(Plan.class));
			if (p!=null && p[0].getContainer().equals(plan))
				map.put(ca.getCable(), ca.getEquipment());
		}
		return map;
	}

	@Override
	public List<Pair<Cable, Integer>> getAvailableFiberBundles(Equipment equipment) {
		// The lookup is wrapped so that any runtime failure prints its stack trace and is then
		// rethrown unchanged.
		try {
			LifeCycleState sketchState = lifeCycleLogic.getSketchState();
			List<Pair<Cable, Integer>> list = new ArrayList<Pair<Cable, Integer>>();
			for(CableAttachment ca : equipment.getCableAttachments()) {
				Cable cable = ca.getCable();
				// Skips cables whose life-cycle state is not compatible with the sketch state, and
				// cables that are not fiber bundles.
				if (!LifeCycleState.isContainerStateCompatibleWithChildState(cable.getLifeCycleState(), sketchState)) {
					continue;
				}
				if (!(cable.getModel() instanceof FiberBundleCableModel) ) {
					continue;
				}
				int num = ((FiberBundleCableModel) cable.getModel()).getNumberStrands();
				// The count offered for a cable is the number of its unused strands; a cable with
				// none is left out.
				List<Integer> unused = cable.getUnusedCableStrands();
				int avail = unused.size();
				if (avail>0) {
					list.add(new Pair<Cable, Integer>(cable, avail));
				}
			}
			// The equipment's own bundles are sorted first. Bundles of the first containing
			// Equipment are then appended recursively, so nearer bundles come before those of
			// ancestors. The recursion stops at a container that is not Equipment.
			Collections.sort(list, new PairComparator(new NamedComparator()));
			if (!equipment.getContainers().isEmpty()) {
				VfdContainer p = equipment.getContainers().iterator().next().getContainer();
				if (p instanceof Equipment) {
					list.addAll(getAvailableFiberBundles((Equipment) p));
				}
			}
			return list;
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	@Override
	public List<Pair<Cable, Integer>> getAvailableFiberBundlesBetween(Equipment equipmentA, Equipment equipmentZ) {
		try {
			// The same equipment at both ends gives an empty list.
			if (equipmentA.equals(equipmentZ)) {
				return new ArrayList<Pair<Cable, Integer>>(0);
			}
			// fiber bundles attached to A and Z directly or to their parents
			Map<Cable, CableAttachment> zCables = new HashMap<Cable, CableAttachment>();
			Map<Cable, CableAttachment> aCables = new HashMap<Cable, CableAttachment>();
			Map<Cable, CableAttachment> zParCables = new HashMap<Cable, CableAttachment>();
			Map<Cable, CableAttachment> aParCables = new HashMap<Cable, CableAttachment>();
			// Fiber bundles are keyed by cable for A, Z and their first containers, one level up
			// only. A cable attached twice to the same equipment keeps its later attachment.
			for(CableAttachment ca : equipmentA.getCableAttachments()) {
				if (ca.getCable().getModel() instanceof FiberBundleCableModel)
					aCables.put(ca.getCable(), ca);
			}
			for(CableAttachment ca : equipmentZ.getCableAttachments()) {
				if (ca.getCable().getModel() instanceof FiberBundleCableModel)
					zCables.put(ca.getCable(), ca);
			}
			if (!equipmentA.getContainers().isEmpty()) {
				VfdContainer p = equipmentA.getContainers().iterator().next().getContainer();
				if (p instanceof Equipment) {
					for(CableAttachment ca : ((Equipment)p).getCableAttachments()) {
						if (ca.getCable().getModel() instanceof FiberBundleCableModel)
							aParCables.put(ca.getCable(), ca);
					}
				}
			}
			if (!equipmentZ.getContainers().isEmpty()) {
				VfdContainer p = equipmentZ.getContainers().iterator().next().getContainer();
				if (p instanceof Equipment) {
					for(CableAttachment ca : ((Equipment)p).getCableAttachments()) {
						if (ca.getCable().getModel() instanceof FiberBundleCableModel)
							zParCables.put(ca.getCable(), ca);
					}
				}
			}
			LifeCycleState sketchState = lifeCycleLogic.getSketchState();
			// look for bundles attached directly to A and to Z or its parent.
			List<Pair<Cable, Integer>> list = new ArrayList<Pair<Cable, Integer>>();
			// A bundle qualifies when it reaches Z directly or through Z's container, with Z's
			// attachment checked before the container's.
			for(CableAttachment ca : aCables.values()) {
				Cable cable = ca.getCable();
				if (!LifeCycleState.isContainerStateCompatibleWithChildState(cable.getLifeCycleState(), sketchState)) {
					continue;
				}
				CableAttachment caZ = null;
				if (zCables.containsKey(cable)) {
					caZ = zCables.get(cable);
				} else if (zParCables.containsKey(cable)) {
					caZ = zParCables.get(cable);
				}
				// The two attachments must sit on different cable ends: A on end 0 and Z on end 1
				// qualifies, while both on end 0 does not.
				if (caZ != null && ca.getCableEnd()!=caZ.getCableEnd()) {
					// topological constraints: not the same end
					int num = ((FiberBundleCableModel) cable.getModel()).getNumberStrands();
					List<Integer> unused = cable.getUnusedCableStrands();
					int avail = unused.size();
					if (avail>0) {
						list.add(new Pair<Cable, Integer>(cable, avail));
					}
				}
			}
			// look for bundles attached to the parent of A and to Z or its parent.
			List<Pair<Cable, Integer>> parList = new ArrayList<Pair<Cable, Integer>>();
			// Bundles attached to A's container go through the same Z and cable-end tests but are
			// collected separately.
			for(CableAttachment ca : aParCables.values()) {
				Cable cable = ca.getCable();
				if (!LifeCycleState.isContainerStateCompatibleWithChildState(cable.getLifeCycleState(), sketchState)) {
					continue;
				}
				CableAttachment caZ = null;
				if (zCables.containsKey(cable)) {
					caZ = zCables.get(cable);
				} else if (zParCables.containsKey(cable)) {
					caZ = zParCables.get(cable);
				}
				if (caZ != null && ca.getCableEnd()!=caZ.getCableEnd()) {
					// topological constraints: not the same end
					int num = ((FiberBundleCableModel) cable.getModel()).getNumberStrands();
					List<Integer> unused = cable.getUnusedCableStrands();
					int avail = unused.size();
					if (avail>0) {
						parList.add(new Pair<Cable, Integer>(cable, avail));
					}
				}
			}
			// Each list is sorted on its own, and the container-level bundles are appended after
			// the direct ones. A cable attached to both A and its container can appear in both
			// parts.
			Collections.sort(list, new PairComparator(new NamedComparator()));
			Collections.sort(parList, new PairComparator(new NamedComparator()));
			list.addAll(parList);
			return list;
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	@Override
	public CableAttachment findCableAttachment(Cable cable, Equipment equipment) {
		// Returns the first attachment of this cable on the equipment, whatever its end, or null
		// when there is none.
		for(CableAttachment ca : equipment.getCableAttachments()) {
			if (ca.getCable().equals(cable))
				return ca;
		}
		return null;
	}

	@Override
	public CableAttachment attachCableToEquipment(Cable cable, int cableEnd, Equipment equipment) {
		log.debug("-- attachCableToEquipment c="+cable+" e="+equipment+" end="+cableEnd);
		try {
			// An attachment with the same cable and end is returned as is, so repeated calls
			// create nothing new. A different end creates a second attachment, so a cable can be
			// attached to one equipment at both ends.
			for(CableAttachment ca : equipment.getCableAttachments()) {
				if (ca.getCable().equals(cable) && ca.getCableEnd() == cableEnd)
					return ca;
			}
			CableAttachment ca = cableAttachmentFacade.create().with(cable, equipment, cableEnd);
			log.debug("-- created " + ca);
			return ca;
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}

	@Override
	public void detachCableFromEquipment(Cable cable, int cableEnd, Equipment equipment) {
		// A cableEnd of -1 matches any end. Only the first matching attachment is passed to whack,
		// and nothing happens when none matches.
		for(CableAttachment ca : equipment.getCableAttachments()) {
			if (ca.getCable().equals(cable) && (ca.getCableEnd() == cableEnd || cableEnd==-1)) {
				vinny.whack(ca);
				return;
			}
		}
	}

	@Override
	public Cable createFiberBundle(String cableLabel, FiberBundleCableModel cableModel) throws CablerException {
		if (cableModel==null) {
			throw new CablerException("createFiberBundle requires a fiber bundle cable model.");
		}
		log.debug(String.format("createFiberBundle with %s", cableModel));
		Cable cable = cableFacade.create().with(cableModel, cableLabel);
		// The display name is built after creation because it includes cable.getId(); for example,
		// model "X" with id 42 gives "X 42".
		if (cableLabel == null || cableLabel.isEmpty()) {
			cable.setAutoDisplayName(cableModel.getName() + " " + cable.getId());
		}
		return cable;
	}

}
