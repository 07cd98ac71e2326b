package com.dalvevan.vfd;
import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.SiteEntry;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.GlobalCoordinate;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.RegistrationMark;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.model.AdapterModel;
import com.dalvevan.vfd.entity.model.AntennaModel;
import com.dalvevan.vfd.entity.model.CardModel;
import com.dalvevan.vfd.entity.model.PatchPanelModel;
import com.dalvevan.vfd.entity.model.SiteEntryModel;
import com.dalvevan.vfd.entity.model.WallplateModel;
import com.dalvevan.vfd.entity.placement.BaylineLocation;
import com.dalvevan.vfd.library.LibraryLocal;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.entity.facility.AdapterFacadeLocal;
import com.dalvevan.vnd.entity.facility.AntennaFacadeLocal;
import com.dalvevan.vnd.entity.facility.BaylineFacadeLocal;
import com.dalvevan.vnd.entity.facility.CardFacadeLocal;
import com.dalvevan.vnd.entity.facility.ChassisFacadeLocal;
import com.dalvevan.vnd.entity.facility.FacilityMapFacadeLocal;
import com.dalvevan.vnd.entity.facility.GlobalCoordinateFacadeLocal;
import com.dalvevan.vnd.entity.facility.MastFacadeLocal;
import com.dalvevan.vnd.entity.facility.PatchPanelFacadeLocal;
import com.dalvevan.vnd.entity.facility.PlanFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegistrationMarkFacadeLocal;
import com.dalvevan.vnd.entity.facility.SiteEntryFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemFacadeLocal;
import com.dalvevan.vnd.entity.facility.WallplateFacadeLocal;
import com.dalvevan.vnd.rulebase.RenameRulebaseLocal;
import com.dalvevan.vnd.rulebase.facts.SuggestedName;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Manages part hierarchies: creates items such as cards, adapters, masts and antennas,
 * and finds items in plans, racks, frames and maps.
 */
@Stateless
public class VfdCommands implements VfdCommandsLocal {

	private static final Logger log = Logger.getLogger(VfdCommands.class);

	@EJB
	private FacilityMapFacadeLocal facilityMapFacade;

	@EJB
	private PlanFacadeLocal planFacade;

	@EJB
	private GlobalCoordinateFacadeLocal globalCoordinateFacade;

	@EJB
	private VfdItemFacadeLocal vfdItemFacade;

	@EJB
	private ElementDesignerLocal elementDesignerBean;

	@EJB
	private MastFacadeLocal mastFacade;

	@EJB
	private AntennaFacadeLocal antennaFacade;

	@EJB
	private ChassisFacadeLocal chassisFacade;
	
	
	@EJB
	private CardFacadeLocal cardFacade;

	@EJB
	private AdapterFacadeLocal adapterFacade;
	
	@EJB
	private PatchPanelFacadeLocal patchPanelFacade;
	
	@EJB
	private WallplateFacadeLocal wallplateFacade;
	
	@EJB
	private SiteEntryFacadeLocal siteEntryFacade;

	@EJB
	private LibraryLocal library;
	
	@EJB
	private BaylineFacadeLocal baylineFacade;
	
	@EJB
	private RegistrationMarkFacadeLocal registrationMarkFacade;
	
	@EJB
	private RenameRulebaseLocal renameRulebase;

	@Override
	public NamedKey createCard(String cardName, Key model) {
		// Throws ClassCastException if the key does not resolve to a CardModel.
		CardModel c = (CardModel) getVfdModelFromLibraryKey(model);
		Card newCard = cardFacade.create().with(c, cardName);
		return new NamedKey(newCard.getKey(), newCard.getName());
	}

	/**
	 * The full suggested name becomes the item name, and the short name is stored as the auto
	 * partial name. The other SuggestedName overloads follow the same rule.
	 */
	@Override
	public NamedKey createCard(SuggestedName suggestedName, Key model) {
		CardModel c = (CardModel) getVfdModelFromLibraryKey(model);
		Card newCard = cardFacade.create().with(c, suggestedName.getName());
		newCard.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(newCard.getKey(), newCard.getName());
	}

	@Override
	public NamedKey createAdapter(String adapterName, Key libKey) {
		// The cast goes through Object because the compiler rejects a direct cast between these
		// static types. A key for another model kind still fails at run time with
		// ClassCastException.
		AdapterModel m = (AdapterModel) (Object) getVfdModelFromLibraryKey(libKey);
		Adapter newAdapter = adapterFacade.create().with(m, adapterName);
		return new NamedKey(newAdapter.getKey(), newAdapter.getName());
	}
	
	@Override
	public NamedKey createPatchPanel(String patchPanelName, Key libKey) {
		// Same cast through Object as in createAdapter.
		PatchPanelModel m = (PatchPanelModel) (Object) getVfdModelFromLibraryKey(libKey);
		PatchPanel newPatchPanel = patchPanelFacade.create().with(m, patchPanelName);
		return new NamedKey(newPatchPanel.getKey(), newPatchPanel.getName());
	}
	
	@Override
	public NamedKey createPatchPanel(SuggestedName suggestedName, Key libKey) {
		PatchPanelModel m = (PatchPanelModel) (Object) getVfdModelFromLibraryKey(libKey);
		PatchPanel newPatchPanel = patchPanelFacade.create().with(m, suggestedName.getName());
		newPatchPanel.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(newPatchPanel.getKey(), newPatchPanel.getName());
	}
	
	@Override
	public NamedKey createWallplate(String wallplateName, Key model) {
		// Same cast through Object as in createAdapter.
		WallplateModel m = (WallplateModel) (Object) getVfdModelFromLibraryKey(model);
		Wallplate newWallplate = wallplateFacade.create().with(m, wallplateName);
		return new NamedKey(newWallplate.getKey(), newWallplate.getName());
	}
	
	@Override
	public NamedKey createWallplate(SuggestedName suggestedName, Key model) {
		WallplateModel wallplateModel = (WallplateModel) (Object) getVfdModelFromLibraryKey(model);
		Wallplate wp = wallplateFacade.create().with(wallplateModel, suggestedName.getName());
		wp.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(wp.getKey(), wp.getName());
	}
	
	@Override
	public NamedKey createSiteEntry(String siteEntryName, Key model) {
		SiteEntryModel m = (SiteEntryModel) getVfdModelFromLibraryKey(model);
		SiteEntry newSiteEntry = siteEntryFacade.create().with(m, siteEntryName);
		return new NamedKey(newSiteEntry.getKey(), newSiteEntry.getName());
	}
	
	@Override
	public NamedKey createSiteEntry(SuggestedName suggestedName, Key model) {
		SiteEntryModel siteEntryModel = (SiteEntryModel) getVfdModelFromLibraryKey(model);
		SiteEntry se = siteEntryFacade.create().with(siteEntryModel, suggestedName.getName());
		se.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(se.getKey(), se.getName());
	}
	
	/**
	 * Masts take no library model, so every new mast gets the fixed size of 1 wide, 1 deep and 10
	 * high.
	 */
	@Override
	public NamedKey createMast(String mastName) {
		Mast newMast = mastFacade.create().with(mastName);
		newMast.setWidth(1.0);
		newMast.setDepth(1.0);
		newMast.setHeight(10.0);
		return new NamedKey(newMast.getKey(), newMast.getName());
	}

	/**
	 * Uses the same fixed size as the named overload, so change both together.
	 */
	@Override
	public NamedKey createMast(SuggestedName suggestedName) {
		Mast newMast = mastFacade.create().with(suggestedName.getName());
		newMast.setAutoPartialName(suggestedName.getShortName());
		newMast.setWidth(1.0);
		newMast.setDepth(1.0);
		newMast.setHeight(10.0);
		return new NamedKey(newMast.getKey(), newMast.getName());
	}

	@Override
	public NamedKey createGlobalCoordinate(String name, double latitude,
			double longitude, double altitude) {
		GlobalCoordinate gc = globalCoordinateFacade.create().with(name, latitude, longitude, altitude);
        return new NamedKey(gc.getKey(), gc.getName());
    }
	
	@Override
	public NamedKey createGlobalCoordinate(SuggestedName suggestedName, double latitude,
			double longitude, double altitude) {
		GlobalCoordinate gc = globalCoordinateFacade.create().with(suggestedName.getName(), latitude, longitude, altitude);
		gc.setAutoPartialName(suggestedName.getShortName());
        return new NamedKey(gc.getKey(), gc.getName());
    }
	
	@Override
	public NamedKey createAntenna(String antennaName, Key libKey) {
		AntennaModel c = (AntennaModel) getVfdModelFromLibraryKey(libKey);
		Antenna newAntenna = antennaFacade.create().with(c, antennaName);
		return new NamedKey(newAntenna.getKey(), newAntenna.getName());
	}
	
	@Override
	public NamedKey createAntenna(SuggestedName suggestedName, Key libKey) {
		AntennaModel c = (AntennaModel) getVfdModelFromLibraryKey(libKey);
		Antenna newAntenna = antennaFacade.create().with(c, suggestedName.getName());
		newAntenna.setAutoPartialName(suggestedName.getShortName());
		return new NamedKey(newAntenna.getKey(), newAntenna.getName());
	}
	
	@Override 
	public NamedKey createRegistrationMark(String markName, boolean horizontal) {
		RegistrationMark newMark = registrationMarkFacade.create();
		
		if (horizontal) {
			newMark.toHorizontal();
		} else {
			newMark.toVertical();
		}
		
		newMark.with(markName);
		
		return new NamedKey(newMark.getKey(), newMark.getName());
		
	}
	
	/**
	 * The debug line reads key.getType(), so key must not be null.
	 */
	@Override
	public SpecDto getLibrarySpec(Key key) {
		log.debug("getLibrarySpec: " + key.getType());
		// Element 1 is the library reference and element 2 the version. Element 0 is not used
		// here, and the key must parse to at least three elements.
		String[] ret = SpecDescriptionKey.parseKey(key);
		String libraryReference = ret[1];
		String version = ret[2];
        return library.findSpec(libraryReference, version);
    }
	
	@Override
	public String[] parseLibraryKey(Key key) {
		return SpecDescriptionKey.parseKey(key);
	}
	
	@Override
	public String[] parseLibraryKey(String keyType) {
		return SpecDescriptionKey.parseKeyType(keyType);
	}

	/**
	 * Places the equipment on the bayline at (x, y) if there is room near that point, otherwise at
	 * the best-fitting free position. Returns the key of the new placement, or null when nothing
	 * fits or any step throws. Failures are logged as warnings and not passed to the caller.
	 */
	@Override
	public Key addEquipmentToBayline(NamedKey key, Key baylineKey, double x, double y) {
		log.debug("addEquipmentToBayline. \nequipKey:" + key.getAsString() + "\nbaylineKey: " + baylineKey.getAsString() + "\nat: (" + x + ", " + y + ")");
		
		// These casts are outside the try, so a key that does not resolve to Equipment or a
		// Bayline throws ClassCastException to the caller instead of returning null.
		Equipment equipment = (Equipment) elementDesignerBean.findEntity(key);
		Bayline bayline = (Bayline) elementDesignerBean.findEntity(baylineKey);
		try {
			// A negative position means this bayline does not hold the equipment yet.
			int currentOrdPosition = baylineFacade.findItemPosition(bayline, equipment);
			
			if (currentOrdPosition >= 0) {
				// Already on the bayline: drop all its current container placements
				vfdItemFacade.removeAllContainerPlacements(equipment);
			}
			
			// Use the bayline's first container to find the insert position
			VfdItemLocation slLocation = bayline.getContainers().iterator().next();
			
			// If the bayline has no containers, next() above throws NoSuchElementException, and
			// the catch turns that into a null return.
			int insertOrdPosition = baylineFacade.findNearestInsertPosition(bayline, slLocation, x, y);
			// There is enough room at the nearest position, so the item goes at the exact
			// requested coordinates.
			if (baylineFacade.hasEnoughSpace(bayline, equipment, insertOrdPosition, true)) {
				// Clears every earlier placement so that this bayline slot is the item's only
				// container placement.
				vfdItemFacade.removeAllContainerPlacements(equipment);
				BaylineLocation loc = baylineFacade.insertItem(bayline, equipment, x, y);
				// Auto-naming runs only after a successful insert.
				renameRulebase.autoName(equipment);
				return loc.getKey();
			}
			
			// Fallback that ignores (x, y) and searches the whole bayline for a position with
			// room.
			insertOrdPosition = baylineFacade.findBestFitInsertPosition(bayline, equipment, false);

			// A negative position means no slot on the bayline has room.
			if (insertOrdPosition < 0)
				return null;

			vfdItemFacade.removeAllContainerPlacements(equipment);
			// This insert goes by ordinal position, not by the requested coordinates.
			BaylineLocation loc = baylineFacade.insertItem(bayline, equipment, insertOrdPosition, true);
			renameRulebase.autoName(equipment);
			
			return loc.getKey();
			
			
		} catch (Exception e) {
			// Catches every exception, runtime ones included, so callers only ever see null.
			log.warn("Unable to add equipment " + equipment + " to bayline " + baylineKey, e);
			return null;
		}
	}
	
	/**
	 * parentKey must resolve to a Plan, otherwise ClassCastException. maxItems is passed to the
	 * finder unchanged.
	 */
	@Override
	public List<NamedKey> findChassisInPlan(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for (Chassis c : chassisFacade.findNestedInPlan(
				(Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(c.getKey(), c.getName()));
		}
		
		return list;
	}
	
	/**
	 * A null, empty or "%" name means no filter, and the call falls back to the unfiltered
	 * overload with the same maxItems.
	 */
	@Override
	public List<NamedKey> findChassisInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		// ignoreCase is not used
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for (Chassis c : chassisFacade.findNestedInPlanByName(
					(Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) 
			{
				list.add(new NamedKey(c.getKey(), c.getName()));
			}
			return list;
		}
		
		return findChassisInPlan(parentKey, maxItems);
	}
	
	/**
	 * parentKey must resolve to a Plan. maxItems is passed through as given.
	 */
	@Override
	public List<NamedKey> findAdaptersInPlan(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for(Adapter a : adapterFacade.findOnPlan((Plan)elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(a.getKey(), a.getName()));
		}
		
		return list;
	}

	/**
	 * Same name rule as findChassisInPlan: null, empty or "%" means no filter.
	 */
	@Override
	public List<NamedKey> findAdaptersInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase)
	{
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for(Adapter a : adapterFacade.findOnPlanByName((Plan)elementDesignerBean.findEntity(parentKey), name, maxItems)) {
				list.add(new NamedKey(a.getKey(), a.getName()));
			}
			
			return list;
		}
		
		return findAdaptersInPlan(parentKey, maxItems);
	}
	
	@Override
	public List<NamedKey> findPatchPanelsInPlan(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		
		for (PatchPanel pp : patchPanelFacade.findNestedInPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems))
		{
			list.add(new NamedKey(pp.getKey(), pp.getName()));
		}
		return list;
	}
	
	/**
	 * Same name rule as findChassisInPlan: null, empty or "%" means no filter.
	 */
	@Override
	public List<NamedKey> findPatchPanelsInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		// ignoreCase is not used
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for (PatchPanel pp : patchPanelFacade.findNestedInPlanByName(
					(Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) 
			{
				list.add(new NamedKey(pp.getKey(), pp.getName()));
			}
			return list;
		}
		
		return findPatchPanelsInPlan(parentKey, maxItems);
	}
	
	@Override
	public List<NamedKey> findWallplatesInPlan(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for(Wallplate wp : wallplateFacade.findOnPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(wp.getKey(), wp.getName()));
		}

		return list;
	}

	/**
	 * Same name rule as findChassisInPlan: null, empty or "%" means no filter.
	 */
	@Override
	public List<NamedKey> findWallplatesInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		// ignoreCase is not used
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<NamedKey>();
			for(Wallplate wp : wallplateFacade.findOnPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
				list.add(new NamedKey(wp.getKey(), wp.getName()));
			}
			return list;
		}
		
		return findWallplatesInPlan(parentKey, maxItems);
	}
	
	@Override
	public List<NamedKey> findSiteEntriesInPlan(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for(SiteEntry se : siteEntryFacade.findOnPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(se.getKey(), se.getName()));
		}
		return list;
	}

	/**
	 * Same name rule as findChassisInPlan: null, empty or "%" means no filter.
	 */
	@Override
	public List<NamedKey> findSiteEntriesInPlan(Key parentKey, String name,
			int maxItems, boolean ignoreCase) {
		// ignoreCase is not used
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<NamedKey>();
			for(SiteEntry se : siteEntryFacade.findOnPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
				list.add(new NamedKey(se.getKey(), se.getName()));
			}
			return list;
		}
		
		return findSiteEntriesInPlan(parentKey, maxItems);
	}

	/**
	 * parentKey must resolve to a Rack, otherwise ClassCastException.
	 */
	@Override
	public List<NamedKey> findChassisInRack(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for(Chassis c : chassisFacade.findOnRack((Rack)elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(c.getKey(), c.getName()));
		}
		
		return list;
	}
	
	/**
	 * parentKey must resolve to a Frame, otherwise ClassCastException.
	 */
	@Override
	public List<NamedKey> findChassisInFrame(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for(Chassis c : chassisFacade.findOnFrame((Frame)elementDesignerBean.findEntity(parentKey), maxItems)) {
			list.add(new NamedKey(c.getKey(), c.getName()));
		}
		
		return list;
	}

	/**
	 * A null, empty or "%" name falls back to the unfiltered rack search with the same maxItems.
	 */
	@Override
	public List<NamedKey> findChassisInRack(Key parentKey, String name,
			int maxItems, boolean ignoreCase) {
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for(Chassis c : chassisFacade.findOnRackByName((Rack)elementDesignerBean.findEntity(parentKey), name, maxItems)) {
				list.add(new NamedKey(c.getKey(), c.getName()));
			}
			return list;
		}
		
		return findChassisInRack(parentKey, maxItems);
	}
	
	/**
	 * A null, empty or "%" name falls back to the unfiltered frame search with the same maxItems.
	 */
	@Override
	public List<NamedKey> findChassisInFrame(Key parentKey, String name,
			int maxItems, boolean ignoreCase) {
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for(Chassis c : chassisFacade.findOnFrameByName((Frame)elementDesignerBean.findEntity(parentKey), name, maxItems)) {
				list.add(new NamedKey(c.getKey(), c.getName()));
			}

			return list;
		}

		return findChassisInFrame(parentKey, maxItems);
	}
	
	@Override
	public List<NamedKey> findPatchPanelsInRack(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for (PatchPanel pp : patchPanelFacade.findOnRack((Rack) elementDesignerBean.findEntity(parentKey), maxItems))
		{
			list.add(new NamedKey(pp.getKey(), pp.getName()));
		}
		return list;
	}
	
	@Override
	public List<NamedKey> findPatchPanelsInFrame(Key parentKey, int maxItems) {
		List<NamedKey> list = new ArrayList<>();
		for (PatchPanel pp : patchPanelFacade.findOnFrame((Frame) elementDesignerBean.findEntity(parentKey), maxItems))
		{
			list.add(new NamedKey(pp.getKey(), pp.getName()));
		}
		return list;
	}

	/**
	 * A null, empty or "%" name falls back to the unfiltered rack search with the same maxItems.
	 */
	@Override
	public List<NamedKey> findPatchPanelsInRack(Key parentKey, String name,
			int maxItems, boolean ignoreCase) {
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for (PatchPanel pp : patchPanelFacade.findOnRackByName((Rack)elementDesignerBean.findEntity(parentKey), name, maxItems))
			{
				list.add(new NamedKey(pp.getKey(), pp.getName()));
			}
			return list;
		}
		return findPatchPanelsInRack(parentKey, maxItems);
	}
	
	/**
	 * A null, empty or "%" name falls back to the unfiltered frame search with the same maxItems.
	 */
	@Override
	public List<NamedKey> findPatchPanelsInFrame(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for (PatchPanel pp : patchPanelFacade.findOnFrameByName((Frame)elementDesignerBean.findEntity(parentKey), name, maxItems))
			{
				list.add(new NamedKey(pp.getKey(), pp.getName()));
			}
			return list;
		}
		return findPatchPanelsInFrame(parentKey, maxItems);
	}

	/**
	 * parentKey must resolve to a FacilityMap. With a null, empty or "%" name, the fallback call
	 * receives only parentKey, so maxItems does not limit that result.
	 */
	@Override
	public List<NamedKey> findMapsInMap(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for (FacilityMap m : facilityMapFacade.findOnMapByName((FacilityMap) elementDesignerBean.findEntity(parentKey), name, maxItems))
			{
				list.add(new NamedKey(m.getKey(), m.getName()));
			}
			return list;
		}
		return findMapsInMap(parentKey);
	}

	/**
	 * parentKey must resolve to a FacilityMap. With a null, empty or "%" name, the fallback call
	 * receives only parentKey, so maxItems does not limit that result.
	 */
	@Override
	public List<NamedKey> findPlansInMap(Key parentKey, String name, int maxItems, boolean ignoreCase) {
		if (name != null && !name.isEmpty() && !name.equals("%")) {
			List<NamedKey> list = new ArrayList<>();
			for (Plan p : planFacade.findOnMapByName((FacilityMap) elementDesignerBean.findEntity(parentKey), name, maxItems))
			{
				list.add(new NamedKey(p.getKey(), p.getName()));
			}
			return list;
		}
		return findPlansInMap(parentKey);
	}

}
