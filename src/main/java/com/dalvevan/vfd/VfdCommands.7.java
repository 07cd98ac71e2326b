package com.dalvevan.vfd;

import com.dalvevan.api.vfd.dto.model.DetachedPortConnectorAsg;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vfd.dto.model.DetachedPortType;
import com.dalvevan.api.vfd.dto.model.DetachedSlotDescription;
import com.dalvevan.api.vfd.summary.AntennaSummary;
import com.dalvevan.api.vfd.summary.BriefCardSummary;
import com.dalvevan.api.vfd.summary.BriefDeviceConnectorSummary;
import com.dalvevan.api.vfd.summary.BriefEquipmentConnectorSummary;
import com.dalvevan.api.vfd.summary.BriefJunctionArrayConnectorSummary;
import com.dalvevan.api.vfd.summary.CableSummary;
import com.dalvevan.api.vfd.summary.CardSummary;
import com.dalvevan.api.vfd.summary.ChassisSummary;
import com.dalvevan.api.vfd.summary.DeviceSummary;
import com.dalvevan.api.vfd.summary.JunctionArraySummary;
import com.dalvevan.api.vfd.summary.JunctionConnectorSummary;
import com.dalvevan.api.vfd.summary.JunctionSummary;
import com.dalvevan.api.vfd.summary.MastSummary;
import com.dalvevan.api.vfd.summary.PortConnectorSummary;
import com.dalvevan.api.vfd.summary.PortSummary;
import com.dalvevan.api.vfd.summary.SlotSummary;
import com.dalvevan.api.vfd.summary.VfdModelSummary;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.DevicePort;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.model.AntennaModel;
import com.dalvevan.vfd.entity.model.CableModel;
import com.dalvevan.vfd.entity.model.CardModel;
import com.dalvevan.vfd.entity.model.ChassisModel;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PortConnector;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.PortType;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.entity.facility.CardFacadeLocal;
import com.dalvevan.vnd.entity.facility.DeviceFacadeLocal;
import com.dalvevan.vnd.entity.facility.JunctionArrayFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

/**
 * Stateless bean that turns keys into summary objects for equipment, models, slots, ports and
 * connectors. Public lookups return null when the key does not resolve to the expected type.
 */
@Stateless
public class VfdCommands implements VfdCommandsLocal {

	@EJB private ElementDesignerLocal elementDesignerBean;

	@EJB private CardFacadeLocal cardFacade;
	@EJB private PluginRegistryLocal pluginRegistry;

	@EJB private JunctionArrayFacadeLocal junctionArrayFacade;
	@EJB private DeviceFacadeLocal deviceFacade;

	private JunctionSummary getJunctionSummary(Junction junction, Map<Object, Object> cache) {
		// Passes a null junction array to the connector lookups.
		return getJunctionSummary(junction, null, cache);
	}

	private JunctionSummary getJunctionSummary(Junction junction, JunctionArray junctionArray,
			Map<Object, Object> cache) {
		if (cache.containsKey(junction)) {
			return (JunctionSummary) cache.get(junction);
		}
		JunctionSummary sum = new JunctionSummary();
		sum.setJunction(junction);
		Set<JunctionConnectorSummary> connectors = new HashSet<>();
		sum.setConnectors(connectors);
		for (JunctionConnector con : junction.getJunctionConnectors()) {
			connectors.add(getJunctionConnectorSummary(con, junctionArray, cache));
		}
		return sum;
	}

	private JunctionConnectorSummary getJunctionConnectorSummary(JunctionConnector con, Map<Object, Object> cache) {
		return getJunctionConnectorSummary(con, null, cache);
	}

	private JunctionConnectorSummary getJunctionConnectorSummary(JunctionConnector con, JunctionArray junctionArray,
			Map<Object, Object> cache) {
		if (cache.containsKey(con)) {
			return (JunctionConnectorSummary) cache.get(con);
		}
		JunctionConnectorSummary sum = new JunctionConnectorSummary();
		sum.setConnector(con);
		sum.setConnectorType(con.getConnectorType());
		// Any connected equipment marks the connector used. Only a Cable also gets a cable
		// summary.
		Equipment eq = junctionArrayFacade.getConnectedEquipment(junctionArray, con);
		sum.setUsed(eq != null);
		if (eq != null && eq instanceof Cable) {
			sum.setConnectedCable(getCableSummary((Cable) eq));
		}
		return sum;
	}

	@Override
	public VfdModelSummary getVfdModelSummaryForEquipment(Key key) {
		VfdModel model = getModelForEquipment(key);
		if (model == null) {
			return null;
		}
		// A fresh cache per call, so nothing is shared between separate requests.
		return getVfdModelSummary(model, new HashMap<Object, Object>());
	}

	@Override
	public Set<VfdModelSummary> getVfdModelSummariesForEquipment(Collection<Key> keys) {
		// Passes no counts.
		return getVfdModelSummariesForEquipment(keys, null);
	}

	@Override
	public Set<VfdModelSummary> getVfdModelSummariesForEquipment(Collection<Key> keys, Map<Key, Integer> counts) {
		// One cache shared by every model in this call. Summaries that come back null are dropped.
		Map<Object, Object> cache = new HashMap<>();
		Set<VfdModel> models = getModelsForEquipment(keys, counts);
		Set<VfdModelSummary> summaries = new HashSet<>();
		for (VfdModel model : models) {
			VfdModelSummary summary = getVfdModelSummary(model, cache);
			if (summary != null) {
				summaries.add(summary);
			}
		}
		return summaries;
	}

	@Override
	public List<NamedKey> findCardsInDevice(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for (Card c : cardFacade.findOnDevice((Device) elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(c.getKey(), c.getName()));
		}
		return list;
	}

	@Override
	public List<NamedKey> findCardsInDevice(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		// Null, empty or "%" names fall back to the unfiltered search.
		if (name == null || name.isEmpty() || name.equals("%")) {
			return findCardsInDevice(parentKey, maxItems);
		}
		List<NamedKey> list = new ArrayList<>();
		for (Card c : cardFacade.findOnDeviceByName((Device) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
			list.add(new NamedKey(c.getKey(), c.getName()));
		}
		return list;
	}

	@Override
	public List<DetachedSlotDescription> getSlotsForDeviceModel(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof DeviceModel)) {
			return null;
		}
		// Null, not an empty list, when the key does not resolve to a DeviceModel. The sort works
		// on a copy of the model's slots.
		List<DetachedSlotDescription> list = new ArrayList<>(((DeviceModel) ent).getSlots());
		Collections.sort(list);
		return list;
	}

	@Override
	public List<DetachedPortDescription> getPortsForDeviceModel(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof DeviceModel)) {
			return null;
		}
		List<DetachedPortDescription> list = new ArrayList<>(((DeviceModel) ent).getPorts());
		Collections.sort(list);
		return list;
	}

	/**
	 * Builds one summary per slot of the model, sorted by the slot's natural order, including
	 * empty slots. A card occupying two slots shows up under both. The second one is flagged as a
	 * second slot.
	 */
	private List<SlotSummary> getSlotSummaries(Device dev, DeviceModel model, Set<Long> expandedCardIds) {
		Map<SlotDescription, DevicePlacement> cardMap = new HashMap<>();
		Map<SlotDescription, DevicePlacement> cardMapSecond = new HashMap<>();
		for (VfdItemPlacement placement : dev.getContent()) {
			if (placement instanceof DevicePlacement && placement.getItem() instanceof Card) {
				DevicePlacement dp = (DevicePlacement) placement;
				cardMap.put(dp.getFirstSlot(), dp);
				if (dp.getSecondSlot() != null) {
					cardMapSecond.put(dp.getSecondSlot(), dp);
				}
			}
		}
		List<SlotSummary> slots = new ArrayList<>(model.getSlots().size());
		List<SlotDescription> slist = new ArrayList<>(model.getSlots());
		Collections.sort(slist);
		for (SlotDescription sd : slist) {
			SlotSummary ssum = new SlotSummary(sd);
			// A first-slot placement wins over a second-slot placement for the same slot.
			DevicePlacement placement = cardMap.get(sd);
			if (placement != null) {
				ssum.setPlacement(placement);
				ssum.setCard(getCardSummary((Card) placement.getItem(), expandedCardIds));
			} else {
				placement = cardMapSecond.get(sd);
				if (placement != null) {
					ssum.setSecondSlot(true);
					ssum.setPlacement(placement);
					ssum.setCard(getCardSummary((Card) placement.getItem(), expandedCardIds));
				}
			}
			slots.add(ssum);
		}
		return slots;
	}

	private ChassisSummary getChassisSummary(Chassis chassis, Set<Long> expandedCardIds) {
		ChassisModel model = (ChassisModel) chassis.getModel();
		ChassisSummary summary = new ChassisSummary(chassis, model);
		summary.setPorts(getPortSummaries(chassis));
		summary.setSlots(getSlotSummaries(chassis, model, expandedCardIds));
		return summary;
	}

	private AntennaSummary getAntennaSummary(Antenna antenna, Set<Long> expandedCardIds) {
		AntennaModel model = (AntennaModel) antenna.getModel();
		AntennaSummary summary = new AntennaSummary(antenna, model);
		summary.setPorts(getPortSummaries(antenna));
		summary.setSlots(getSlotSummaries(antenna, model, expandedCardIds));
		return summary;
	}

	private CardSummary getCardSummary(Card card, Set<Long> expandedCardIds) {
		CardModel model = (CardModel) card.getModel();
		CardSummary summary = new CardSummary(card, model);
		// Null expands every card. Otherwise only cards whose id is listed get ports and slots,
		// and recursion into nested cards stops at any unlisted card.
		if (expandedCardIds == null || expandedCardIds.contains(card.getId())) {
			summary.setPorts(getPortSummaries(card));
			summary.setSlots(getSlotSummaries(card, model, expandedCardIds));
		}
		return summary;
	}

	private List<PortSummary> getPortSummaries(Device device) {
		DeviceModel model = (DeviceModel) device.getModel();
		// A device without a model yields an empty list, not null.
		if (model == null) {
			return new ArrayList<>();
		}
		List<PortSummary> ports = new ArrayList<>(model.getPorts().size());
		// Sorts a copy so the model's own port collection is not reordered.
		List<PortDescription> plist = new ArrayList<>(model.getPorts());
		Collections.sort(plist);
		for (PortDescription pd : plist) {
			PortSummary psum = new PortSummary(pd);
			DevicePort dp = new DevicePort(device, pd);
			dp.getLifeCycleState();
			dp.isOutOfService();
			psum.setLifeCycleObject(dp);
			Set<PortConnectorAsg> asgs = pd.getPortConnectorAsgs();
			List<PortConnector> pc = new ArrayList<>(asgs.size());
			List<PortConnectorSummary> connectors = new ArrayList<>(pc.size());
			List<DetachedPortConnectorAsg> pcAsg = new ArrayList<>(asgs.size());
			for (PortConnectorAsg asg : asgs) {
				pc.add(asg.getPortConnector());
				pcAsg.add(asg);
			}
			// Each connector comes from the port's connector assignments. It is marked used when
			// the device facade finds any equipment on it, and only a Cable adds a cable summary.
			for (PortConnector c : pc) {
				PortConnectorSummary csum = new PortConnectorSummary(c);
				csum.setConnectorType(c.getConnectorType());
				Equipment eq = deviceFacade.getConnectedEquipment(device, c);
				csum.setUsed(eq != null);
				if (eq != null && eq instanceof Cable) {
					csum.setConnectedCable(getCableSummary((Cable) eq));
				}
				connectors.add(csum);
			}
			psum.setAsg(pcAsg);
			psum.setPortConnectors(connectors);
			List<DetachedPortType> portTypes = new ArrayList<>();
			for (PortType pt : pd.getPortTypes()) {
				portTypes.add(pt);
			}
			psum.setPortTypes(portTypes);
			ports.add(psum);
		}
		return ports;
	}

	private CableSummary getCableSummary(Cable cable) {
		// The cast through Object gets past the compile-time type check. A model that is not a
		// CableModel fails with ClassCastException here.
		CableModel model = (CableModel) (Object) cable.getModel();
		CableSummary summary = new CableSummary(cable, model);
		return summary;
	}

	private MastSummary getMastSummary(Mast mast) {
		MastSummary summary = new MastSummary(mast);
		summary.setAntennas(getAntennaSummaries(mast));
		return summary;
	}

	@Override
	public AntennaSummary getAntennaSummary(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof Antenna)) {
			return null;
		}
		return getAntennaSummary((Antenna) ent);
	}

	/**
	 * Only the antenna and its model, with no ports or slots, unlike the overload taking expanded
	 * card ids.
	 */
	private AntennaSummary getAntennaSummary(Antenna antenna) {
		AntennaModel model = (AntennaModel) antenna.getModel();
		AntennaSummary summary = new AntennaSummary(antenna, model);
		return summary;
	}

	private List<AntennaSummary> getAntennaSummaries(Mast mast) {
		// Only VfdItemLocation placements holding an Antenna are kept. The result is sorted by the
		// summary's natural order.
		List<AntennaSummary> antennas = new ArrayList<>(mast.getContent().size());
		for (VfdItemPlacement placement : mast.getContent()) {
			if (placement instanceof VfdItemLocation && placement.getItem() instanceof Antenna) {
				Antenna ant = (Antenna) placement.getItem();
				antennas.add(new AntennaSummary(ant, (AntennaModel) ant.getModel(), (VfdItemLocation) placement));
			}
		}
		Collections.sort(antennas);
		return antennas;
	}

	private JunctionArraySummary getJunctionArraySummary(JunctionArray junctionArray) {
		// The cast through Object gets past the compile-time type check. A model that is not a
		// JunctionArrayModel fails here.
		JunctionArrayModel model = (JunctionArrayModel) (Object) junctionArray.getModel();
		JunctionArraySummary summary = new JunctionArraySummary(junctionArray, model);
		Set<JunctionSummary> junctions = new HashSet<>(model.getJunctions().size());
		// One cache per array summary. Connector usage is looked up against this particular array.
		Map<Object, Object> cache = new HashMap<>();
		for (Junction j : model.getJunctions()) {
			junctions.add(getJunctionSummary(j, junctionArray, cache));
		}
		summary.setJunctions(junctions);
		return summary;
	}

	@Override
	public MastSummary getMastSummary(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof Mast)) {
			return null;
		}
		return getMastSummary((Mast) ent);
	}

	@Override
	public DeviceSummary getDeviceSummary(Key key, Set<Long> expandedCardIds) {
		// Checked in the order chassis, card, antenna. The first matching type decides, and each
		// branch looks the key up again.
		Keyed ent = pluginRegistry.findEntity(key);
		if (ent instanceof Chassis) {
			return getChassisSummary(key, expandedCardIds);
		} else if (ent instanceof Card) {
			return getCardSummary(key, expandedCardIds);
		} else if (ent instanceof Antenna) {
			return getAntennaSummary(key, expandedCardIds);
		}
		return null;
	}

	@Override
	public ChassisSummary getChassisSummary(Key key, Set<Long> expandedCardIds) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof Chassis)) {
			return null;
		}
		// An empty set is swapped for a new set holding only the requested id, so the caller's set
		// is never changed. Null still means every card is expanded.
		if (expandedCardIds != null && expandedCardIds.isEmpty()) {
			expandedCardIds = new HashSet<>();
			expandedCardIds.add(key.getId());
		}
		return getChassisSummary((Chassis) ent, expandedCardIds);
	}

	@Override
	public AntennaSummary getAntennaSummary(Key key, Set<Long> expandedCardIds) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof Antenna)) {
			return null;
		}
		if (expandedCardIds != null && expandedCardIds.isEmpty()) {
			expandedCardIds = new HashSet<>();
			expandedCardIds.add(key.getId());
		}
		return getAntennaSummary((Antenna) ent, expandedCardIds);
	}

	@Override
	public CardSummary getCardSummary(Key key, Set<Long> expandedCardIds) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof Card)) {
			return null;
		}
		// With an empty set only this card gets ports and slots. Cards seated in it are summarized
		// without them.
		if (expandedCardIds != null && expandedCardIds.isEmpty()) {
			expandedCardIds = new HashSet<>();
			expandedCardIds.add(key.getId());
		}
		return getCardSummary((Card) ent, expandedCardIds);
	}

	@Override
	public JunctionArraySummary getJunctionArraySummary(Key key) {
		Keyed ent = pluginRegistry.findEntity(key);
		if (!(ent instanceof JunctionArray)) {
			return null;
		}
		return getJunctionArraySummary((JunctionArray) ent);
	}

	@Override
	public BriefJunctionArrayConnectorSummary getBriefJunctionArrayConnectorSummary(Key equipKey, Key conKey) {
		Keyed con = pluginRegistry.findEntity(equipKey);
		Keyed ent = pluginRegistry.findEntity(conKey);
		// Null unless both lookups resolve to the expected types.
		if (!(ent instanceof JunctionArray) || !(con instanceof JunctionConnector)) {
			return null;
		}
		return getBriefJunctionArrayConnectorSummary((JunctionArray) ent, (JunctionConnector) con);
	}

	protected BriefJunctionArrayConnectorSummary getBriefJunctionArrayConnectorSummary(JunctionArray junctionArray,
			JunctionConnector con) {
		BriefJunctionArrayConnectorSummary sum = new BriefJunctionArrayConnectorSummary();
		sum.setEquipment(junctionArray);
		sum.setConnector(con);
		sum.setJunction(con.getJunction());
		sum.setConnectorType(con.getConnectorType());
		return sum;
	}

	@Override
	public BriefDeviceConnectorSummary getBriefDeviceConnectorSummary(Key equipKey, Key conKey) {
		Keyed con = pluginRegistry.findEntity(equipKey);
		Keyed ent = pluginRegistry.findEntity(conKey);
		if (!(ent instanceof Device) || !(con instanceof PortConnector)) {
			return null;
		}
		return getBriefDeviceConnectorSummary((Device) ent, (PortConnector) con);
	}

	protected BriefDeviceConnectorSummary getBriefDeviceConnectorSummary(Device device, PortConnector con) {
		BriefDeviceConnectorSummary sum = new BriefDeviceConnectorSummary();
		sum.setConnector(con);
		sum.setConnectorType(con.getConnectorType());
		List<DetachedPortConnectorAsg> asgs = new ArrayList<>(con.getPortConnectorAsgs().size());
		List<DetachedPortDescription> ports = new ArrayList<>(con.getPortConnectorAsgs().size());
		List<DetachedPortType> portTypes = new ArrayList<>();
		for (PortConnectorAsg asg : con.getPortConnectorAsgs()) {
			asgs.add(asg);
			ports.add(asg.getPortDescription());
			portTypes.addAll(asg.getPortDescription().getPortTypes());
		}
		sum.setAsgs(asgs);
		sum.setPorts(ports);
		sum.setPortTypes(portTypes);

		// Walk up from nested cards to the outermost device, outermost card first
		List<BriefCardSummary> cards = null;
		while (device instanceof Card) {
			if (cards == null) {
				cards = new ArrayList<>();
			}
			BriefCardSummary bcs = new BriefCardSummary();
			bcs.setCard((Card) device);
			// A card with no container, or one not held by a DevicePlacement, ends the walk
			// without being added, and that card becomes the equipment.
			if (device.getContainers().isEmpty()) {
				break;
			}
			VfdItemPlacement placement = (VfdItemPlacement) device.getContainers().iterator().next();
			if (!(placement instanceof DevicePlacement)) {
				break;
			}
			DevicePlacement dp = (DevicePlacement) placement;
			bcs.setSlot(dp.getFirstSlot());
			bcs.setSlotType(dp.getFirstSlot().getType());
			if (dp.getSecondSlot() != null) {
				bcs.setSlot2(dp.getSecondSlot());
				bcs.setSlot2Type(dp.getSecondSlot().getType());
			}
			cards.add(0, bcs);
			// Throws ClassCastException if a card's container is not a Device.
			device = (Device) dp.getContainer();
		}
		// Cards stay unset when the connector's equipment is not a card.
		if (cards != null) {
			sum.setCards(cards);
		}

		sum.setEquipment(device);
		return sum;
	}

	@Override
	public BriefEquipmentConnectorSummary getBriefEquipmentConnectorSummary(Key equipKey, Key conKey) {
		Keyed con = pluginRegistry.findEntity(equipKey);
		Keyed ent = pluginRegistry.findEntity(conKey);
		// Junction arrays are tried before devices, and any other pairing gives null.
		if (ent instanceof JunctionArray
				&& con instanceof JunctionConnector) {
			return getBriefJunctionArrayConnectorSummary((JunctionArray) ent, (JunctionConnector) con);
		} else if (ent instanceof Device
				&& con instanceof PortConnector) {
			return getBriefDeviceConnectorSummary((Device) ent, (PortConnector) con);
		}
		return null;
	}

	protected BriefEquipmentConnectorSummary getBriefEquipmentConnectorSummary(Equipment equip, Connector con) {
		// Junction arrays are tried before devices, and any other pairing of equipment and
		// connector gives null.
		if (equip instanceof JunctionArray
				&& con instanceof JunctionConnector) {
			return getBriefJunctionArrayConnectorSummary((JunctionArray) equip, (JunctionConnector) con);
		} else if (equip instanceof Device
				&& con instanceof PortConnector) {
			return getBriefDeviceConnectorSummary((Device) equip, (PortConnector) con);
		}
		return null;
	}

}
