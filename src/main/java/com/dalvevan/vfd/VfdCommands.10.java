package com.dalvevan.vfd;

import com.dalvevan.api.vfd.FacilityApiLocal;
import com.dalvevan.api.vfd.dto.equipment.DetachedChassis;
import com.dalvevan.api.vfd.dto.model.DetachedPortType;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.library.FilterItem;
import com.dalvevan.api.vfd.library.GuidFilterItem;
import com.dalvevan.api.vfd.library.LibraryFilter;
import com.dalvevan.api.vfd.library.LibrarySearchFilter;
import com.dalvevan.api.vfd.library.WhichLib;
import com.dalvevan.api.vfd.summary.BriefCardSummary;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.facility.ICorrelatable;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.library.LibraryLocal;
import com.dalvevan.vfd.polygon.HitTest;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.EquipmentFacadeLocal;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeDeviceTie;
import com.dalvevan.vnd.entity.network.NodeDeviceTieFacadeLocal;
import com.dalvevan.vnd.mirror.CorrelationConflictException;
import com.dalvevan.vnd.mirror.MirrorReconLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Stateless command facade that mostly delegates to the library, hit test and registry beans,
 * adding lookup, naming and node-device tie handling on top.
 */
@Stateless
public class VfdCommands implements VfdCommandsLocal
{
	private static final Logger log = Logger.getLogger(VfdCommands.class);
	
	@EJB private FacilityApiLocal facilityApi;
	@EJB private ElementDesignerLocal elementDesignerBean;
	@EJB private VinnyLocal vinny;
	@EJB private LibraryLocal library;
	@EJB private PluginRegistryLocal pluginRegistry;
	@EJB(beanInterface=HitTest.class)private HitTest hitTest;
	@EJB private NodeDeviceTieFacadeLocal nodeDeviceTieFacade;
	@EJB private EquipmentFacadeLocal equipmentFacade;
	@EJB private MirrorReconLocal mirrorRecon;
	
	/**
	 * The view key must resolve to a Plan, otherwise the cast throws ClassCastException.
	 */
	@Override
	public Raceway hitTestPlanForRaceways(NamedKey viewKey, double d, double e, double x, double y)
	{
		Plan plan = (Plan)elementDesignerBean.findEntity(viewKey);
		return hitTest.hitTestPlanForRaceways(plan, d, e, x, y);
	}

	@Override
	public List<String> getAllVendors()
	{
		return library.listVendors();
	}
	
	@Override
	public List<String> listChassisVendors()
	{
		return library.listChassisVendors();
	}
	
	@Override
	public List<String> listCardVendors()
	{
		return library.listCardVendors();
	}
	
	@Override
	public List<String> listPatchPanelVendors()
	{
		return library.listPatchPanelVendors();
	}
	
	@Override
	public List<String> listAdapterVendors()
	{
		return library.listAdapterVendors();
	}
	
	@Override
	public List<String> listAntennaVendors()
	{
		return library.listAntennaVendors();
	}

	@Override
	public List<String> listWallplateVendors()
	{
		return library.listWallplateVendors();
	}
	
	@Override
	public List<String> listRackVendors()
	{
		return library.listRackVendors();
	}

	@Override
	public List<String> listFrameVendors()
	{
		return library.listFrameVendors();
	}

	@Override
	public List<String> listStackVendors()
	{
		return library.listStackVendors();
	}

	@Override
	public List<String> listCableVendors()
	{
		return library.listCableVendors();
	}
	
	@Override
	public List<String> listRacewayVendors()
	{
		return library.listRacewayVendors();
	}
	
	@Override
	public List<String> listVerticalRacewayVendors()
	{
		return library.listVerticalRacewayVendors();
	}
	
	@Override
	public List<String> getChassisSubtypes()
	{
		List<String> subtypes = library.listChassisSubtypes();
		return subtypes;
	}

	@Override
	public List<String> getCardSubtypes()
	{
		return library.listCardSubtypes();
	}

	@Override
	public List<String> getAdapterSubtypes()
	{
		return library.listAdapterSubtypes();
	}
	
	@Override
	public List<String> getPatchPanelSubtypes()
	{
		return library.listPatchPanelSubtypes();
	}
	
	@Override
	public List<String> getRacewaySubtypes()
	{
		return library.listRacewaySubtypes();
	}
	
	@Override
	public List<String> getVerticalRacewaySubtypes()
	{
		return library.listVerticalRacewaySubtypes();
	}
	
	@Override
	public List<String> getRackSubtypes()
	{
		return library.listRackSubtypes();
	}

	@Override
	public List<String> getFrameSubtypes()
	{
		return library.listFrameSubtypes();
	}

	@Override
	public List<String> getStackSubtypes()
	{
		return library.listStackSubtypes();
	}

	@Override
	public List<String> getAntennaSubtypes()
	{
		return library.listAntennaSubtypes();
	}
	
	@Override
	public List<String> getWallplateSubtypes()
	{
		return library.listWallplateSubtypes();
	}
	
	/**
	 * In this and the other find*Models methods, a null or empty vendor or subtype adds no
	 * restriction. A maxItems of zero or less sets no limit, so the filter's own default applies.
	 */
	@Override
	public List<SpecDescriptionKey> findAntennaModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createAntennaFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		log.debug("findModels(" + filter + ")");
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findChassisModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createChassisFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		log.debug("findModels(" + filter + ")");
		return library.listSpecDescriptions(filter);
	}
	
	/**
	 * The stackType criterion is added only when it is non-empty. Otherwise this behaves like the
	 * overload without it.
	 */
	@Override
	public List<SpecDescriptionKey> findChassisModels(String name, String vendorName, String subtype, String stackType, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createChassisFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (stackType != null && !stackType.isEmpty())
			filter.withStackType(stackType);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		log.debug("findModels(" + filter + ")");
		return library.listSpecDescriptions(filter);
	}

	/**
	 * The device and slot context are passed straight to the filter, before the optional vendor,
	 * subtype and limit restrictions are added.
	 */
	@Override
	public List<SpecDescriptionKey> findCardModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib, Device deviceContext, Integer slotNumberContext)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createCardFilter(name).withWhichLib(whichLib).withCardContext(deviceContext, slotNumberContext);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findCardModelsForSlot(String name, String vendorName, String subtype, DetachedChassis chassis, int slotNumber, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createCardFilter(name).withWhichLib(whichLib).withCardContext(chassis, slotNumber);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	

	@Override
	public List<SpecDescriptionKey> findAdapterModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createAdapterFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findPatchPanelModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createPatchPanelFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	

	@Override
	public List<SpecDescriptionKey> findWallplateModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createWallplateFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findRackModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createRackFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findStackModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createStackFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findFrameModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createFrameFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findRacewayModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createRacewayFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findVerticalRacewayModels(String name, String vendorName, String subtype, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createVerticalRacewayFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (subtype != null && !subtype.isEmpty())
			filter.withSubtype(subtype);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	@Override
	public List<SpecDescriptionKey> findCableModels(String name, String vendorName, int maxItems, WhichLib whichLib)
	{
		LibrarySearchFilter filter = LibrarySearchFilter.createCableFilter(name).withWhichLib(whichLib);
		if (vendorName != null && !vendorName.isEmpty())
			filter.withVendorName(vendorName);
		if (maxItems > 0)
			filter.withLimit(maxItems);
		return library.listSpecDescriptions(filter);
	}
	
	
	/**
	 * Returns an empty list when the key does not resolve to a PortConnector.
	 */
	@Override
	public List<Key> getPortDescriptions(Key connectorKey)
	{
		Keyed connectorEntity = elementDesignerBean.findEntity(connectorKey);
		List<Key> retVal = new ArrayList<>();
		if (connectorEntity instanceof PortConnector)
		{
			PortConnector pc = (PortConnector)connectorEntity;
			for (PortConnectorAsg asg : pc.getPortConnectorAsgs())
				retVal.add(asg.getPortDescription().getKey());
		}
		return retVal;
	}

	/**
	 * Returns null when the key is not a Node, and an empty list when the node has no ties.
	 */
	@Override
	public List<NamedKey> getTiedDevicesForNode(Key nodeKey)
	{		
		Keyed ent = pluginRegistry.findEntity(nodeKey);
		if (!(ent instanceof Node))
			return null;
		List<NamedKey> list = new ArrayList<>();
		for (NodeDeviceTie tie : ((Node)ent).getNodeDeviceTies())
		{
			Device dev = tie.getDevice();
			list.add(new NamedKey(dev.getKey(), getEquipmentName(dev)));
		}
		return list;
	}

	/**
	 * Returns null when the key is not a Device, and an empty list when the device has no ties.
	 */
	@Override
	public List<NamedKey> getTiedNodesForDevice(Key devKey)
	{
		Keyed ent = pluginRegistry.findEntity(devKey);
		if (!(ent instanceof Device))
			return null;
		List<NamedKey> list = new ArrayList<>();
		for (NodeDeviceTie tie : ((Device)ent).getNodeDeviceTies())
		{
			Node node = tie.getNode();
			// An unnamed node is shown as "Node #<id>", e.g. "Node #7".
			String name = node.getName();
			if (name.isEmpty())
				name = "Node #" + node.getId();
			list.add(new NamedKey(node.getKey(), name));
		}
		return list;
	}

	/**
	 * Makes the node's ties match the given device keys. The caller's list is changed: keys with
	 * an existing tie are removed, so it must be a mutable, non-null list. A key that does not
	 * resolve to a Node returns with nothing changed.
	 */
	@Override
	public void setTiedDevicesForNode(Key nodeKey, List<Key> devices) throws CorrelationConflictException
	{		
		Keyed ent = pluginRegistry.findEntity(nodeKey);
		if (!(ent instanceof Node))
			return;
		Node node = (Node)ent;
		// The check runs before any tie is removed, so a conflict leaves the existing ties
		// untouched.
		if (node.getNcmDeviceKey() != null && devices.size() > 1)
			throw new CorrelationConflictException("The node is correlated with the mirror, so cannot be tied to multiple equipment items.");
		// Loops over a snapshot array, so whacking a tie during the loop cannot disturb the
		// iteration.
		for (NodeDeviceTie tie : node.getNodeDeviceTies().toArray(new NodeDeviceTie[0]))
		{
			Device dev = tie.getDevice();
			if (devices.contains(dev.getKey()))
				devices.remove(dev.getKey());
			else
				vinny.whack(tie);  // not in set, kill it
		}
		// After the first loop only keys without a tie remain. Keys that do not resolve to a
		// Device are skipped without notice.
		for (Key key : devices)
		{
			ent = pluginRegistry.findEntity(key);
			if (!(ent instanceof Device))
				continue;
			Device dev = (Device)ent;  // anything left in the set is a tie to be created
			// This runs before the tie is created, so an exception from it leaves no new tie for
			// this device. Ties made for earlier keys stay.
			mirrorRecon.completeCorrelationForTie(node, dev);  // ensures the mirror and fd can be tied 
			nodeDeviceTieFacade.create().with(node, dev);
		}
	}

	/**
	 * Mirror of setTiedDevicesForNode with the roles swapped. The same rules apply to the mutable
	 * nodes list and to the ordering.
	 */
	@Override
	public void setTiedNodesForDevice(Key devKey, List<Key> nodes) throws CorrelationConflictException
	{
		Keyed ent = pluginRegistry.findEntity(devKey);
		if (!(ent instanceof Device))
			return;
		Device dev = (Device)ent;
		// Only devices that are ICorrelatable can carry a mirror key, so any other device may be
		// tied to any number of nodes.
		if (dev instanceof ICorrelatable && ((ICorrelatable)dev).getNcmDeviceKey() != null && nodes.size() > 1)
			throw new CorrelationConflictException("The chassis or stack is correlated with the mirror, so cannot be tied to multiple nodes.");
		for (NodeDeviceTie tie : dev.getNodeDeviceTies().toArray(new NodeDeviceTie[0]))
		{
			Node node = tie.getNode();
			if (nodes.contains(node.getKey()))
				nodes.remove(node.getKey());
			else
				vinny.whack(tie);  // not in set, destroy the tie
		}
		for (Key key : nodes)
		{
			ent = pluginRegistry.findEntity(key);
			if (!(ent instanceof Node))
				continue;
			Node node = (Node)ent;  // anything left in the set is a tie to be created
			mirrorRecon.completeCorrelationForTie(node, dev);  // ensures the mirror and fd can be tied 
			nodeDeviceTieFacade.create().with(node, dev);
		}
	}
	
	/**
	 * Returns null when the key does not resolve to Equipment.
	 */
	@Override
	public String getEquipmentName(Key key)
	{
		Keyed ent = pluginRegistry.findEntity(key);
		if (ent instanceof Equipment)
			return getEquipmentName((Equipment)ent);
		return null;
	}

	/**
	 * Walks up from a card through each DevicePlacement to its containing device. Slot suffixes
	 * are inserted at index 0, so they read from outermost to innermost. For example, a card in
	 * slot 3 of a card in slot 1 of device "Core" gives "Core, Slot <type> #1, Slot <type> #3".
	 */
	protected String getEquipmentName(Equipment equip)
	{
		String name;
		List<BriefCardSummary> cards = null;
		while (equip instanceof Card)
		{
			if (cards == null)
				cards = new ArrayList<>();
			BriefCardSummary bcs = new BriefCardSummary();
			// A card with no container, or one not placed by a DevicePlacement, stops the walk.
			// The name then starts at that card, with any slots already collected.
			if (equip.getContainers().isEmpty())
				break;
			VfdItemPlacement placement = equip.getContainers().iterator().next();
			if (!(placement instanceof DevicePlacement))
				break;
			DevicePlacement dp = (DevicePlacement)placement;
			bcs.setSlot(dp.getFirstSlot());
			bcs.setSlotType(dp.getFirstSlot().getType());
			cards.add(0, bcs);
			// The container is assumed to be a Device. Any other container type throws
			// ClassCastException.
			equip = (Device)dp.getContainer();
		}
		name = equip.getName();
		// The name must be non-null. An empty name falls back to the runtime class and id, e.g.
		// "Card #42".
		if (name.isEmpty())
			name = equip.getClass().getSimpleName() + " #" + equip.getId();
		if (cards != null)
		for (BriefCardSummary bcs : cards)
		{
			name += ", Slot " + bcs.getSlotType().getName() + " #" + bcs.getSlot().getNumber();
		}
		return name;
	}


	@Override
	public LibraryFilter getLibraryFilter()
	{
		try
		{
			// Works on a clone, so expanding keys here and edits by the caller never change the
			// filter held by the library.
			LibraryFilter filter = library.getFilter().clone();
			for (FilterItem item : filter.getList())
			{
				if (!(item instanceof GuidFilterItem))
					continue;
				GuidFilterItem gfi = (GuidFilterItem)item;
				// If a reference cannot be expanded, the item keeps its original key.
				SpecDescriptionKey key = library.expandLibraryReference(gfi.getKey().getLibraryReference(), null);
				if (key != null)
					gfi.setKey(key);
			}
			return filter;
		}
		catch (CloneNotSupportedException ex)
		{
			log.warn("Exception cloning library filter", ex);
			return null;
		}
	}


	/**
	 * Stores a clone, so later changes to the caller's object do not reach the library. The filter
	 * must be non-null. If cloning fails, the stored filter stays as it was and the failure is
	 * only logged.
	 */
	@Override
	public void setLibraryFilter(LibraryFilter filter)
	{
		try
		{
			library.setFilter(filter.clone());
		}
		catch (CloneNotSupportedException ex)
		{
			log.warn("Exception cloning library filter", ex);
		}
	}


	@Override
	public SpecDescriptionKey expandSpecKey(Key specKey)
	{
		return library.expandSpecKey(specKey);
	}


	/**
	 * Builds the returned key from the port type that facilityApi returns for the given type
	 * string.
	 */
	@Override
	public NamedKey getPortType(String type)
	{
		DetachedPortType pt = facilityApi.createPortType(type);
		return new NamedKey(pt.getKey(),pt.getName());
	}


	/**
	 * A key that finds nothing counts as used, so callers treat an unknown model as in use. A key
	 * that finds a non-VfdModel entity throws ClassCastException.
	 */
	@Override
	public boolean isModelUsed(Key modelKey)
	{
		VfdModel model = (VfdModel)pluginRegistry.findEntity(modelKey);
		if (model == null)
			return true;
		return equipmentFacade.isUsed(model.getLibraryReference(),model.getVersion());
	}


	private static Set<String> types = new HashSet<>();
}
