package com.dalvevan.vfd;
import com.dalvevan.api.vfd.FacilityApiLocal;
import com.dalvevan.api.vfd.dto.equipment.DetachedMating;
import com.dalvevan.api.vfd.dto.equipment.DetachedRaceway;
import com.dalvevan.api.vfd.dto.facility.DetachedPlan;
import com.dalvevan.api.vfd.dto.facility.DetachedRegion;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.summary.BriefEquipmentConnectorSummary;
import com.dalvevan.api.vfd.summary.CableEndSummary;
import com.dalvevan.api.vfd.summary.CableSummary;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.CableJunctionArrayMating;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.model.CardModel;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.RacewayModel;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.model.VerticalRacewayModel;
import com.dalvevan.vfd.entity.placement.CablePlacement;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;
import com.dalvevan.vnd.entity.facility.DevicePlacementFacadeLocal;
import com.dalvevan.vnd.entity.facility.FrameFacadeLocal;
import com.dalvevan.vnd.entity.facility.JunctionArrayFacadeLocal;
import com.dalvevan.vnd.entity.facility.RacewayFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegionFacadeLocal;
import com.dalvevan.vnd.entity.facility.VerticalRacewayFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.rulebase.RenameRulebaseLocal;
import com.dalvevan.vnd.rulebase.facts.SuggestedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

@Stateless
public class VfdCommands implements VfdCommandsLocal {

	private static final Logger log = Logger.getLogger(VfdCommands.class);
	
	@EJB private FacilityApiLocal facilityApi;
	
	@EJB private VfdItemFacadeLocal vfdItemFacade;
	
	@EJB private RegionFacadeLocal regionFacade;

	@EJB private RacewayFacadeLocal racewayFacade;

	@EJB private VerticalRacewayFacadeLocal verticalRacewayFacade;

	@EJB private ElementDesignerLocal elementDesignerBean;

	@EJB private RackFacadeLocal rackFacade;

	@EJB private FrameFacadeLocal frameFacade;

	@EJB private VinnyLocal vinny;
	
	@EJB private DevicePlacementFacadeLocal devicePlacementFacade;
	
	@EJB private PluginRegistryLocal pluginRegistry;
	
	@EJB private VfdClonerLocal vfdCloner;
	
	@EJB private JunctionArrayFacadeLocal junctionArrayFacade;
	
	@EJB private DeviceFacadeLocal deviceFacade;
	
	@EJB private RenameRulebaseLocal renameRulebase;
	
	@EJB private CableRouterLocal cableRouter;
	
	@Override
	public BriefEquipmentConnectorSummary getOtherEndOfCable(Key equipKey, Key conKey) {
		try
		{
			Keyed ent = pluginRegistry.findEntity(equipKey);
			if(!(ent instanceof Equipment))
				return null;
			Equipment equip = (Equipment)ent;
			
			ent = pluginRegistry.findEntity(conKey);
			if(!(ent instanceof Connector))
				return null;
			Connector con = (Connector)ent;
			
			log.debug("----- getOtherEndOfCable " + equip + ":" + con);
			Mating m = equip.getMatingOnConnector(con);
			log.debug("----- mating = " + m);
			
			if(m==null)
				return null;
			// Follows the first cable on this mating to the mating at its opposite end.
			Mating m2 = m.getFirstCable().getOppositeMating(m, true);
			log.debug("----- mating2 = " + m2);
			if(m2==null)
				return null;
	
			// One side of the far mating is the cable. The summary is built from the other side,
			// so an A-side cable means the far equipment is on Z.
			if(m2.getAEquipment() instanceof Cable)
				return getBriefEquipmentConnectorSummary(m2.getZEquipment(), m2.getZConnector());
			return getBriefEquipmentConnectorSummary(m2.getAEquipment(), m2.getAConnector());
		}
		catch(RuntimeException ex){
			ex.printStackTrace();
			throw ex;
		}
	}

	@Override
	public List<CableEndSummary> getCableBundleEnds(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if(!(ent instanceof Cable))
			return null;
		Cable cable = (Cable)ent;
		CableSummary csum = getCableSummary(cable);
		
		// One summary per cable end number, created the first time that end is seen. Each mating
		// adds its non-cable side to the summary for its end.
		Map<Integer, CableEndSummary> map = new HashMap<Integer, CableEndSummary>();
		for(Mating m : cable.getAllMatings())
		{
			if(m.getAEquipment().equals(cable))
			{
				int end = getZMating_cableEnd(m);
				CableEndSummary ces = map.get(end);
				if(ces==null)
				{
					ces = new CableEndSummary(csum, end);
					ces.setEquipmentConnectors(new ArrayList<BriefEquipmentConnectorSummary>());
					map.put(end, ces);
				}
				ces.getEquipmentConnectors().add(getBriefEquipmentConnectorSummary(m.getZEquipment(), m.getZConnector()));
			}
			else
			{
				int end = getAMating_cableEnd(m);
				CableEndSummary ces = map.get(end);
				if(ces==null)
				{
					ces = new CableEndSummary(csum, end);
					ces.setEquipmentConnectors(new ArrayList<BriefEquipmentConnectorSummary>());
					map.put(end, ces);
				}
				ces.getEquipmentConnectors().add(getBriefEquipmentConnectorSummary(m.getAEquipment(), m.getAConnector()));
			}
		}
		
		// Ends come out in HashMap order, not in end-number order.
		return new ArrayList<CableEndSummary>(map.values());
	}

	private int getAMating_cableEnd(Mating m) {
		return 0;
	}

	private int getZMating_cableEnd(Mating m) {
		return 0;
	}

	@Override
	public void getConnectorPairSummaries(
		List<ConnectorPair> connections,
		List<BriefEquipmentConnectorSummary> aList,
		List<BriefEquipmentConnectorSummary> zList) {
		// Appends to both lists in step, so index i in aList and zList describes the same pair.
		// The lists are not cleared first.
		for(ConnectorPair cp : connections)
		{
			aList.add(getBriefEquipmentConnectorSummary(cp.getaEquipment(), cp.getaConnector()));
			zList.add(getBriefEquipmentConnectorSummary(cp.getzEquipment(), cp.getzConnector()));
		}
	}

	@Override
	public void cloneEquipment(Key key, int numberOfClones, Key placementKey)
	{
		// Flushes before cloning so the cloner works on written state. The flush after cloning
		// writes the clones before returning.
		vfdItemFacade.flush();
		VfdItemPlacement placement = null;
		if(placementKey != null)
			placement = (VfdItemPlacement)pluginRegistry.findEntity(placementKey);
		Keyed ent = pluginRegistry.findEntity(key);
		if(ent instanceof Equipment)
		{
			Equipment equipment = (Equipment)ent;
			vfdCloner.cloneEquipmentInContainer(equipment, numberOfClones, placement);
		}
		vfdItemFacade.flush();
	}
	
	@Override
	public void cloneEquipment(Key key, int numberOfClones, Key placementKey, boolean deepCopy)
	{
		vfdItemFacade.flush();
		VfdItemPlacement placement = null;
		if(placementKey != null)
			placement = (VfdItemPlacement)pluginRegistry.findEntity(placementKey);
		Keyed ent = pluginRegistry.findEntity(key);
		if(ent instanceof Equipment)
		{
			Equipment equipment = (Equipment)ent;
			vfdCloner.cloneEquipmentInContainer(equipment, numberOfClones, placement, deepCopy);
		}
		// Checked separately from the Equipment branch, so an entity of both types is passed to
		// both cloners.
		if(ent instanceof Mast){
			Mast mast = (Mast)ent;
			vfdCloner.cloneMast(mast, numberOfClones, placement, deepCopy);
		}
		vfdItemFacade.flush();
	}
	
	@Override
	public void cloneAntennaInMast(Key key, int numberOfClones, double spacing, Key placementKey)
	{
		vfdItemFacade.flush();
		// Unlike cloneEquipment, this placement key must resolve to a VfdItemLocation.
		VfdItemLocation placement = null;
		if(placementKey != null)
			placement = (VfdItemLocation)pluginRegistry.findEntity(placementKey);
		Keyed ent = pluginRegistry.findEntity(key);
		if(ent instanceof Antenna)
		{
			Antenna equipment = (Antenna)ent;
			vfdCloner.cloneAntennaInMast(equipment, numberOfClones, spacing, placement, false);
		}
		vfdItemFacade.flush();
	}
	
	/**
	 * A card whose model needs two slots also takes the slot of the same type numbered one higher.
	 * For example, a card placed in slot 3 also needs slot 4, and both must be free. Errors inside
	 * the try, including a failed cast there, are logged and end in null. The three casts above
	 * the try run outside it, so a key of the wrong kind throws to the caller.
	 */
	@Override
	public Key addCardToSlot(Key cardKey, Key deviceKey, Key slotKey) {
 
		Device device = (Device)elementDesignerBean.findEntity(deviceKey);
		Card card = (Card)elementDesignerBean.findEntity(cardKey);
		SlotDescription slot = (SlotDescription)elementDesignerBean.findEntity(slotKey);
		try {
			SlotDescription slot2 = null;
			if(((CardModel)card.getModel()).isTwoSlotsRequired())
			{
				for(SlotDescription sd : ((DeviceModel)device.getModel()).getSlots())
				{
					if(sd.getType().equals(slot.getType()) && sd.getNumber()==slot.getNumber()+1)
					{
						slot2 = sd;
						break;
					}
				}
				if(slot2 == null)
				{
					log.warn("Card "+cardKey+" requires 2 slots, but there is no " + slot.getType() + " slot #" + (slot.getNumber()+1) + " in device "+deviceKey);
					return null;
				}
			}
			// The first slot is checked before the second. If either one is taken, the method
			// returns before anything has been removed or created.
			DevicePlacement placement = devicePlacementFacade.findByDeviceAndSlot(device, slot);
			if(placement != null)
			{
				log.warn("Slot "+slot.getLabel()+ " in device "+deviceKey+" is already in use" );
				return null;
			}
			if(slot2 != null)
			{
				placement = devicePlacementFacade.findByDeviceAndSlot(device, slot2);
				if(placement != null)
				{
					log.warn("Slot "+slot.getLabel()+ " in device "+deviceKey+" is already in use" );
					return null;
				}
			}
			// Iterates over an array copy so that removing placements cannot disturb the live
			// container collection. Only DevicePlacements are removed, so the card leaves its old
			// slot while its other containers stay.
			for(VfdItemPlacement p : card.getContainers().toArray(new VfdItemPlacement[0])) {
				if(p instanceof DevicePlacement)
					vinny.whack(p);
			}
			placement = (DevicePlacement)devicePlacementFacade.create().with(slot)
	                .with(card, device);
			renameRulebase.autoName(card);
			return null;
			
		}catch(Exception e)
		{
			log.warn("Unable to add card "+cardKey+" to slot "+slotKey+" in device "+deviceKey, e);
			return null;
		}
	}

	@Override
	public Key createPolyRegion(String name, ArrayList<Point3d> points) {
		DetachedRegion polyRegion = regionFacade.create().with(name, points);
		return new NamedKey(polyRegion.getKey(), name);
	}

	@Override
	public Key createPolyRegion(SuggestedName suggestedName, ArrayList<Point3d> points) {
		Region polyRegion = regionFacade.create().with(suggestedName.getName(), points);
		// The short name becomes the auto partial name, and the full name is used for the region
		// and the returned key.
		polyRegion.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(polyRegion.getKey(), suggestedName.getName());
	}

	@Override
	public void updatePolyRegion(Key key, ArrayList<Point3d> xformedPoints) {
		Keyed ent = elementDesignerBean.findEntity(key);
		// The key must resolve to the region's location, not to the region itself. The located
		// item is then cast to Region.
		if(ent != null && ent  instanceof VfdItemLocation)
		{
			log.debug("found rect");
			VfdItemLocation il = (VfdItemLocation)ent;
			Region r = (Region)il.getItem();
			r.setPolygon(xformedPoints);
		}
	}

	@Override
	public Double getSpaceUsage(Key rackOrFrameKey) {

		Keyed ent = elementDesignerBean.findEntity(rackOrFrameKey);
		if(ent instanceof Rack){
			return rackFacade.rackUtilization((Rack)ent);
		}
		if(ent instanceof Frame){
			return frameFacade.frameUtilization((Frame)ent);
		}					
		return null;
	}

	@Override
	public Double getSlotUsage(Key deviceKey) {
		Keyed ent = elementDesignerBean.findEntity(deviceKey);
		if(ent instanceof Device){
			return deviceFacade.slotUtilization((Device)ent);
		}					
		return null;
		
	}

	@Override
	public Double getPortUsage(Key deviceKey) {
		Keyed ent = elementDesignerBean.findEntity(deviceKey);
		if(ent instanceof Device){
			return deviceFacade.portUtilization((Device)ent);
		}					
		return null;
	}

	@Override
	public Double getJunctionArrayUsage(Key junctionKey, Face face) {
		Keyed ent = elementDesignerBean.findEntity(junctionKey);
		// Wallplates are excluded. A face other than FRONT or BACK also yields null.
		if(ent instanceof JunctionArray && !(ent instanceof Wallplate)){
			if(face==Face.FRONT){
				return junctionArrayFacade.FrontPortUtilization((JunctionArray)ent);
			}else if(face == Face.BACK){
				return junctionArrayFacade.BackPortUtilization((JunctionArray)ent);
			}
		}					
		return null;
		
	}

	@Override
	public Key addRacewayToPlan(Key racewayKey, Key parentKey, double x, double y, double z) {

		DetachedRaceway rectRaceway  = (DetachedRaceway)elementDesignerBean.findEntity(racewayKey);
		DetachedPlan plan = (DetachedPlan)elementDesignerBean.findEntity(parentKey);
		try {
			VfdItemLocation loc = (VfdItemLocation)facilityApi.addItemToPlan(rectRaceway, plan, x, y, z);
			return loc.getKey();
		}catch(Exception e)
		{
			log.warn("Unable to add raceway "+racewayKey+" to map "+parentKey, e);
			return null;
		}
	}

	@Override
	public List<NamedKey> findRacewaysInPlan(Key parentKey, int maxItems) {

		List<NamedKey> list = new ArrayList<NamedKey>();
		for(Raceway r : racewayFacade.findOnPlan((Plan)elementDesignerBean.findEntity(parentKey), maxItems))
			list.add(new NamedKey(r.getKey(), r.getName()));
		return list;
	}

	@Override
	public List<NamedKey> findRacewaysInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		
		// A null or empty name, or "%", means no name filter and lists every raceway on the plan.
		if(name==null || name.isEmpty() || name.equals("%"))
			return findRacewaysInPlan(parentKey, maxItems);

		List<NamedKey> list = new ArrayList<NamedKey>();
		for(Raceway r : racewayFacade.findOnPlanByName((Plan)elementDesignerBean.findEntity(parentKey), name, maxItems))
			list.add(new NamedKey(r.getKey(), r.getName()));
		return list;
	}

	@Override
	public Key createRaceway(String name, Key libraryKey, ArrayList<Point3d> points) {
		// The cast goes through Object because the declared return type does not allow a direct
		// cast. A library key for a different model kind fails here at run time.
		RacewayModel r = (RacewayModel)(Object)getVfdModelFromLibraryKey(libraryKey);

		DetachedRaceway raceway = racewayFacade.create().with(r, name );
		raceway.setPolygon(points);
		return new NamedKey(raceway.getKey(), name);
	}
	
	@Override
	public Key createRaceway(SuggestedName suggestedName, Key libraryKey, ArrayList<Point3d> points) {
		RacewayModel r = (RacewayModel)(Object)getVfdModelFromLibraryKey(libraryKey);
		Raceway raceway = racewayFacade.create().with(r, suggestedName.getName());
		raceway.setPolygon(points);
		raceway.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(raceway.getKey(), suggestedName.getName());
	}

	@Override
	public void updateRaceway(Key key, ArrayList<Point3d> xformedPoints)
	{
		Keyed ent = elementDesignerBean.findEntity(key);
		if(ent != null && ent  instanceof VfdItemLocation)
		{
			log.debug("found rect");
			VfdItemLocation il = (VfdItemLocation)ent;
			Raceway r = (Raceway)il.getItem();
			r.setPolygon(xformedPoints);
		}
	}

	@Override
	public Key createVerticalRaceway(String name, Key libraryKey, List<Point3d> points) {
		VerticalRacewayModel r = (VerticalRacewayModel)(Object)getVfdModelFromLibraryKey(libraryKey);
		VerticalRaceway vRaceway = verticalRacewayFacade.create().with(r, name);
		vRaceway.setPolygon(points);
		// Uses the full name as the auto partial name. createRaceway uses the short name instead.
		vRaceway.setAutoPartialName(name);
		return new NamedKey(vRaceway.getKey(), name);
	}
	
	@Override
	public Map<Key, Set<DetachedMating>> getCableMatingsMapForJunctionArrays(List<Key> junctionArrayKeys){
		Map<Key, Set<DetachedMating>> map = new HashMap<Key, Set<DetachedMating>>();
		
		for(Key jaKey: junctionArrayKeys){
			Keyed ent = elementDesignerBean.findEntity(jaKey);
			
			if(ent != null && ent  instanceof JunctionArray){
				JunctionArray ja = (JunctionArray)ent;
				for(Mating m : ja.getAllMatings()){
					// Sets are keyed only by connector key, not by array. Arrays that report the
					// same connector key therefore share one set.
					if((Object)m instanceof CableJunctionArrayMating){
						Connector c;
						// Uses the connector on the junction array side of the mating: Z if the Z
						// equipment is a junction array, otherwise A.
						if(m.getZEquipment() instanceof JunctionArray){
							c = m.getZConnector();
						}else{ 
							c = m.getAConnector();	
						}
						Set<DetachedMating> matings = map.get(c.getKey());
						if(matings == null){
							matings = new HashSet<DetachedMating>();
							map.put(c.getKey(), matings);					
						}
						((Set)matings).add(m);
					}				
				}			
			}
		}
		return map;
	}
	
	@Override
	public Map<Key, Set<DetachedMating>> getCableMatingsMapForDevice(List<Key> DeviceKeys){
		Map<Key, Set<DetachedMating>> map = new HashMap<Key, Set<DetachedMating>>();
		
		for(Key devKey: DeviceKeys){
			Keyed ent = elementDesignerBean.findEntity(devKey);
			
			if(ent != null && ent  instanceof Device){
				Device dev = (Device)ent;
				for(Mating m : dev.getAllMatings()){
					if(m instanceof Mating){
						Connector c;
						// Uses the connector on the device side of the mating: Z if the Z
						// equipment is a device, otherwise A.
						if(m.getZEquipment() instanceof Device){
							c = m.getZConnector();
						}else{ 
							c = m.getAConnector();	
						}
						Set<DetachedMating> matings = map.get(c.getKey());
						if(matings == null){
							matings = new HashSet<DetachedMating>();
							map.put(c.getKey(), matings);					
						}
						((Set)matings).add(m);
					}				
				}			
			}
		}
		return map;
	}
	
	@Override
	public NamedKey[] findContainerForItem(Key itemKey, VfdItemFilter containerFilter)
	{
		Keyed ent = pluginRegistry.findEntity(itemKey);
		if(!(ent instanceof VfdItem))
			return null;
		VfdItemPlacement[] p = findPlacementInContainer((VfdItem)ent, containerFilter);
		if(p==null)
			return null;
		// Returns {container, item} from the first matching placement. Null means the key is not a
		// VfdItem or no placement matched the filter.
		return new NamedKey[]{new NamedKey(p[0].getContainer().getKey(), p[0].getContainer().getName()), new NamedKey(p[0].getItem().getKey(), p[0].getItem().getName())};
	}
	
	@Override
	public NamedKey[] getEquipmentParentKeys(Key key)
	{
		NamedKey[] keys =  findContainerForItem(key, new VfdItemFilter(){
			@Override
			public boolean accept(VfdItem item) {
				return (item instanceof Mast) ||
					   (item instanceof Chassis) ||
					   (item instanceof Card) ||
					   (item instanceof Rack) || 
					   (item instanceof Frame) ||
					   (item instanceof Plan) ||
					   (item instanceof Stack)
				;
			}
		});	
		
		return keys;
	}

	@Override
	public void updateCablePolyPaths(Key key, List<List<Point3d>> polyPaths, List<Long> ids) {
		Keyed ent = pluginRegistry.findEntity(key);
		if(ent instanceof CablePlacement)
			ent = ((CablePlacement)ent).getItem();		
		
		if(!(ent instanceof Cable))
		{
			log.warn(ent + " is not a Cable");
			return;
		}
		
		Cable cable = (Cable)ent;
		
		// The current geometry is read before the update so the router gets both the old and the
		// new paths.
		CableGeometry oldGeometry = cableRouter.getCableGeometry(cable, CableRouterLocal.CableRouteMode.SUPPRESS_RACEWAY_ROUTE, 0.02);
		CableGeometry newGeometry = new CableGeometry(polyPaths, ids);
				
		cableRouter.updateCablePaths(cable, oldGeometry, newGeometry);
	}
	
	@Override
	public CableGeometry getCableFullGeometry(Keyed entity) {
		// Reloads the entity by its key, so any Keyed works as input. The loaded entity must be a
		// Cable.
		Cable cable = (Cable)pluginRegistry.findEntity(entity.getKey());
		return cableRouter.getCableGeometry(cable, CableRouterLocal.CableRouteMode.FULL_ROUTE, 0.02);
	}

	@Override
	public List<NamedKey> findViewPath(Key key) {
		// Starts with an empty map of preferred parents.
		return findViewPath(key, new HashMap<Key, Key>());
	}
	
	@Override
	public List<NamedKey> findViewPath(Key key, Map<Key, Key> preferedParents) {
		Keyed ent = elementDesignerBean.findEntity(key);
		if(ent instanceof VfdItemPlacement)
		{
			final VfdItemPlacement placement = (VfdItemPlacement)ent;
			// Records the placement's container as the preferred parent for its item. This writes
			// into the caller's map before resolving the placement to its item.
			preferedParents.put(placement.getItem().getKey(), placement.getContainer().getKey());
			ent = placement.getItem();
		}
		if(ent instanceof VfdItem)
			return findViewPath((VfdItem)ent, preferedParents);
		// Null for any entity that is neither a placement nor a VfdItem.
		return null;
	}
	
}
