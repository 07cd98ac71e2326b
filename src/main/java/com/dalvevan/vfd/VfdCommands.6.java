package com.dalvevan.vfd;

import com.dalvevan.api.vfd.dto.model.SpecDescriptionKey;
import com.dalvevan.api.vfd.summary.DeviceModelSummary;
import com.dalvevan.api.vfd.summary.JunctionArrayModelSummary;
import com.dalvevan.api.vfd.summary.JunctionSummary;
import com.dalvevan.api.vfd.summary.PortConnectorSummary;
import com.dalvevan.api.vfd.summary.VfdModelSummary;
import com.dalvevan.api.vnd.IconSymbol;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.Symbol;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.SiteEntry;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.GlobalCoordinate;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.RegistrationMark;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.model.AntennaModel;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.PortConnectorAsg;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.library.LibraryLocal;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.SymbolManagerLocal;
import com.dalvevan.vnd.entity.facility.AntennaFacadeLocal;
import com.dalvevan.vnd.entity.facility.BaylineFacadeLocal;
import com.dalvevan.vnd.entity.facility.ElevationFacadeLocal;
import com.dalvevan.vnd.entity.facility.FrameFacadeLocal;
import com.dalvevan.vnd.entity.facility.GlobalCoordinateFacadeLocal;
import com.dalvevan.vnd.entity.facility.MastFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegionFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegistrationMarkFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

/**
 * Stateless bean that answers facility and model lookups by key. Most results come back as
 * NamedKey pairs, so callers get key and name without handling entities.
 */
@Stateless
public class VfdCommands implements VfdCommandsLocal {

    @EJB
    private GlobalCoordinateFacadeLocal globalCoordinateFacade;
    @EJB
    private RegionFacadeLocal regionFacade;
    @EJB
    private ElementDesignerLocal elementDesignerBean;
    @EJB
    private SymbolManagerLocal symbolManager;
    @EJB
    private ElevationFacadeLocal elevationFacade;
    @EJB
    private RackFacadeLocal rackFacade;
    @EJB
    private FrameFacadeLocal frameFacade;
    @EJB
    private MastFacadeLocal mastFacade;
    @EJB
    private AntennaFacadeLocal antennaFacade;
    @EJB
    private LibraryLocal library;
    @EJB
    private BaylineFacadeLocal baylineFacade;
    @EJB
    private PluginRegistryLocal pluginRegistry;
    @EJB
    private RegistrationMarkFacadeLocal registrationMarkFacade;

    /**
     * The plan key must name a Plan, otherwise the cast throws. maxItems goes to the facade
     * unchanged, and the facade's order is kept.
     */
    @Override
    public List<NamedKey> findRacksInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (Rack r : rackFacade.findNestedInPlan( (Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findFramesInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (Frame f : frameFacade.findNestedInPlan( (Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(f.getKey(), f.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findRacksInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        // A null, empty or lone "%" name counts as no filter and runs the unfiltered query. The
        // same rule holds in every by-name finder here.
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findRacksInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (Rack r : rackFacade.findNestedInPlanByName( (Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findFramesInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findFramesInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (Frame f : frameFacade.findNestedInPlanByName( (Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(f.getKey(), f.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findRegionsInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (Region r : regionFacade.findOnPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findRegionsInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findRegionsInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (Region r : regionFacade.findOnPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findBaylinesInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (Bayline r : baylineFacade.findOnPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findBaylinesInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findBaylinesInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (Bayline r : baylineFacade.findOnPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findGlobalCoordinatesInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (GlobalCoordinate gc : globalCoordinateFacade.findOnPlan( (Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(gc.getKey(), gc.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findRegistrationMarksInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (RegistrationMark r : registrationMarkFacade.findOnPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findAntennasInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (Antenna a : antennaFacade.findNestedInPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(a.getKey(), a.getName()));
        }
        return list;
    }
    
    @Override
    public List<NamedKey> findAntennasInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findAntennasInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (Antenna a : antennaFacade.findNestedInPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(a.getKey(), a.getName()));
        }
        return list;
    }

    @Override
    public List<NamedKey> findMastsInPlan(Key parentKey, int maxItems) {
        List<NamedKey> list = new ArrayList<>();
        for (Mast m : mastFacade.findOnPlan((Plan) elementDesignerBean.findEntity(parentKey), maxItems)) {
            list.add(new NamedKey(m.getKey(), m.getName()));
        }
        return list;
    }

    @Override
    public List<NamedKey> findMastsInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findMastsInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (Mast m : mastFacade.findOnPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(m.getKey(), m.getName()));
        }
        return list;
    }

    @Override
    public List<NamedKey> findRegistrationMarksInPlan(Key parentKey, String name, int maxItems, boolean ignoreCase) {
        if (name == null || name.isEmpty() || name.equals("%")) {
            return findRegistrationMarksInPlan(parentKey, maxItems);
        }
        
        List<NamedKey> list = new ArrayList<>();
        for (RegistrationMark r : registrationMarkFacade.findOnPlanByName((Plan) elementDesignerBean.findEntity(parentKey), name, maxItems)) {
            list.add(new NamedKey(r.getKey(), r.getName()));
        }
        return list;
    }
    
    // Returns {placement in the container, placement of the item itself}, searching up through nested containers.
    private VfdItemPlacement[] findPlacementInContainer(VfdItem item, VfdContainer container) {
        // Direct placements are tried before any nested path. An item placed both directly and
        // indirectly in the container always reports the direct one.
        for (VfdItemPlacement placement : item.getContainers()) {
            if (placement.getContainer() == container)
                return new VfdItemPlacement[] {placement, placement};
        }

        // Depth-first search through each container's own placements; the first match in
        // getContainers order wins. Index 0 stays the placement inside the target container, and
        // index 1 becomes this item's own placement. The search ends only if no container holds
        // itself through its chain. It returns null when the item is not under the container.
        for (VfdItemPlacement placement: item.getContainers()) {
            VfdItemPlacement[] p = findPlacementInContainer(placement.getContainer(), container);
            if (p != null)
                return new VfdItemPlacement[] {p[0], placement};
        }

        return null;
    }

    /**
     * Same search as the private overload, but the target is the first container the filter
     * accepts. The filter is asked at each level, so the nearest accepted container wins.
     */
    @Override
    public VfdItemPlacement[] findPlacementInContainer(VfdItem item, VfdItemFilter containerFilter) {
        for (VfdItemPlacement placement : item.getContainers()) {
            if (containerFilter.accept(placement.getContainer()))
                return new VfdItemPlacement[] {placement, placement};
        }

        for (VfdItemPlacement placement: item.getContainers()) {
            VfdItemPlacement[] p = findPlacementInContainer(placement.getContainer(), containerFilter);
            if (p != null)
                return new VfdItemPlacement[] {p[0], placement};
        }

        return null;
    }
    
    @Override
    public NamedKey findElevationInPlan(Key planKey, Key itemKey) {
        Plan plan = (Plan) elementDesignerBean.findEntity(planKey);
        Keyed ent = elementDesignerBean.findEntity(itemKey);
        // A placement key is resolved to its item, so callers may pass either kind of key.
        if (ent instanceof VfdItemPlacement)
            ent = ((VfdItemPlacement) ent).getItem();
        if (!(ent instanceof VfdItem))
            return null;
        
        VfdItemPlacement placement = null;
        VfdItemPlacement[] a = findPlacementInContainer((VfdItem) ent, plan);
        if (a != null) {
            // a[0] is the placement directly on the plan. Its Z picks the elevation even when the
            // item sits inside a rack or frame on that plan.
            placement = a[0];
        }
        
        // Only located placements carry a position. Any other placement kind, or no match, gives
        // null.
        if (placement != null && placement instanceof VfdItemLocation) {
            Elevation elev = elevationFacade.getElevationContainingZ(plan, ((VfdItemLocation) placement).getPosition().getZ());
            return elev == null ? null : new NamedKey(elev.getKey(), elev.getName());
        }
        
        return null;
    }

    @Override
    public Key findInnermostPlacementInView(Key itemKey, Key viewKey) {
        Keyed viewEnt = elementDesignerBean.findEntity(viewKey);
        if (!(viewEnt instanceof VfdContainer))
            return null;
        VfdContainer view = (VfdContainer) viewEnt;
        
        Keyed ent = elementDesignerBean.findEntity(itemKey);
        // Unlike findOutermostPlacementInView, a placement key is returned as is and is not
        // resolved to its item.
        if (ent instanceof VfdItemPlacement)
            return ent.getKey();
        if (!(ent instanceof VfdItem))
            return null;
        
        VfdItemPlacement[] a = findPlacementInContainer((VfdItem) ent, view);
        if (a != null) {
            // a[1] is the item's own placement along the path to the view. For a card in a rack on
            // the plan, that is the card's placement, not the rack's.
            return a[1].getKey();
        }
        
        return null;
    }
    
    @Override
    public Key findOutermostPlacementInView(Key itemKey, Key viewKey) {
        Keyed viewEnt = elementDesignerBean.findEntity(viewKey);
        if (!(viewEnt instanceof VfdContainer))
            return null;
        VfdContainer view = (VfdContainer) viewEnt;

        Keyed ent = elementDesignerBean.findEntity(itemKey);
        if (ent instanceof VfdItemPlacement)
            ent = ((VfdItemPlacement) ent).getItem();
        if (!(ent instanceof VfdItem))
            return null;

        VfdItemPlacement[] a = findPlacementInContainer((VfdItem) ent, view);
        if (a != null) {
            // a[0] is the placement whose container is the view itself, i.e. the top-level holder
            // of the item there.
            return a[0].getKey();
        }

        return null;
    }

    @Override
    public List<Key> getPlacementKeysForItems(Collection<Key> keys, Key viewKey) {
        // Null keys are dropped, so the result can be shorter than the input. Keys with no
        // placement in the view are kept unchanged, so the list may mix item and placement keys.
        List<Key> list = new ArrayList<>(keys.size());
        for (Key key: keys) {
            if (key != null) {
                Key k = findInnermostPlacementInView(key, viewKey);
                list.add(k == null ? key : k);
            }
        }
        return list;
    }
    
    @Override
    public Key getPlacementKeyForItem(Key itemKey, Key viewKey) {
        return findInnermostPlacementInView(itemKey, viewKey);
    }
    
    @Override
    public List<NamedKey> getItemKeysForPlacements(Collection<Key> keys) {
        List<NamedKey> list = new ArrayList<>(keys.size());
        for (Key key: keys) {
            NamedKey k = getItemKeyForPlacement(key);
            // Output keeps input size and order. An unresolved key is passed through and wrapped
            // with an empty name if it is not already a NamedKey.
            list.add(k == null ? key instanceof NamedKey ? (NamedKey) key : new NamedKey(key, "") : k);
        }
        return list;
    }
    
    @Override
    public List<NamedKey> getItemKeysForPlacements(Collection<Key> keys, VfdItemFilter filter) {
        List<NamedKey> list = new ArrayList<>(keys.size());
        for (Key key: keys) {
            // Unknown keys, and entities that are neither item nor placement, are skipped. A
            // placement is mapped to its item before filtering, so an item and its placement in
            // the input both yield the same item key.
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null)
                continue;
            if (ent instanceof VfdItem) {
                if (filter.accept((VfdItem) ent))
                    list.add(new NamedKey(ent.getKey(), ((VfdItem) ent).getName()));
            } else if (ent instanceof VfdItemPlacement) {
                VfdItem item = ((VfdItemPlacement) ent).getItem();
                if (filter.accept(item))
                    list.add(new NamedKey(item.getKey(), item.getName()));
            }
        }
        return list;
    }

    @Override
    public NamedKey getItemKeyForPlacement(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        // Items are checked before placements. Anything else gives null, which callers above use
        // as the cue to fall back.
        if (ent instanceof VfdItem) {
            return new NamedKey(ent.getKey(), ((VfdItem) ent).getName());
        } else if (ent instanceof VfdItemPlacement) {
            VfdItem item = ((VfdItemPlacement) ent).getItem();
            return new NamedKey(item.getKey(), item.getName());
        } else {
            return null;
        }
    }
    
    @Override
    public NamedKey getContainerKeyForPlacement(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (!(ent instanceof VfdItemPlacement))
            return null;
        VfdContainer container = ((VfdItemPlacement) ent).getContainer();
        return new NamedKey(container.getKey(), container.getName());
    }
    
    /**
     * equipmentType and urlType must be non-null. Site entries never consult the library. "tiny"
     * uses the entity's tree icon; other sizes use the SiteEntryIcon symbol, falling back to a
     * fixed image path. For library types, null means the library has no image of that size. With
     * type "rack", reference "R1", version "2" and "thumbnail", the result is
     * "/nrm/LibraryResource?key=libraryreference_rack:R1:2&thumbnail".
     */
    private String getLibraryUrl(String equipmentType, String libraryReference, String version, String urlType) {
        if (equipmentType.equals("site_entry")) {
            if (urlType.equals("tiny")) {
                return new SiteEntry().getTreeIconUrl();
            } else {
                Symbol s = symbolManager.getSymbolFrom("SiteEntryIcon");
                if ((Object) s instanceof IconSymbol)
                    return ((IconSymbol) (Object) s).getImageUri();
                return "/CorePlugin/images/siteentry.png";
            }
        }
        
        if (urlType.equals("picture") && !library.hasPrettyPicture(libraryReference, version))
            return null;
        if (urlType.equals("thumbnail") && !library.hasThumbnail(libraryReference, version))
            return null;
        if (urlType.equals("tiny") && !library.hasTinyPicture(libraryReference, version))
            return null;
        return String.format("/nrm/LibraryResource?key=libraryreference_%s:%s:%s&%s", equipmentType, libraryReference, version, urlType);
    }
    
    @Override
    public String getLibraryImageUrl(Key key) {
        // "vfd_item" keys resolve through the equipment's model. Any other key is read as a spec
        // description key giving type, reference and version in that order. A key that does not
        // parse gives null.
        if (key.getType().equals("vfd_item")) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null || !(ent instanceof Equipment))
                return null;
            // Equipment without a model has no library image.
            VfdModel model = ((Equipment) ent).getModel();
            if (model == null)
                return null;
            return getLibraryUrl(((Equipment) ent).getLibraryReferenceType(), model.getLibraryReference(), model.getVersion(), "picture");
        } else {
            String[] strs = SpecDescriptionKey.parseKey(key);
            if (strs != null)
                return getLibraryUrl(strs[0], strs[1], strs[2], "picture");
            return null;
        }
    }

    @Override
    public String getLibraryThumbnailUrl(Key key) {
        // Same resolution as getLibraryImageUrl, asking for the thumbnail size.
        if (key.getType().equals("vfd_item")) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null || !(ent instanceof Equipment))
                return null;
            VfdModel model = ((Equipment) ent).getModel();
            if (model == null)
                return null;
            return getLibraryUrl(((Equipment) ent).getLibraryReferenceType(), model.getLibraryReference(), model.getVersion(), "thumbnail");
        } else {
            String[] strs = SpecDescriptionKey.parseKey(key);
            if (strs != null)
                return getLibraryUrl(strs[0], strs[1], strs[2], "thumbnail");
            return null;
        }
    }

    @Override
    public String getLibraryTinyUrl(Key key) {
        // Same resolution as getLibraryImageUrl, asking for the tiny size.
        if (key.getType().equals("vfd_item")) {
            Keyed ent = pluginRegistry.findEntity(key);
            if (ent == null || !(ent instanceof Equipment))
                return null;
            VfdModel model = ((Equipment) ent).getModel();
            if (model == null)
                return null;
            return getLibraryUrl(((Equipment) ent).getLibraryReferenceType(), model.getLibraryReference(), model.getVersion(), "tiny");
        } else {
            String[] strs = SpecDescriptionKey.parseKey(key);
            if (strs != null)
                return getLibraryUrl(strs[0], strs[1], strs[2], "tiny");
            return null;
        }
    }
    
    @Override
    public VfdModel getModelForEquipment(Key key) {
        Keyed ent = pluginRegistry.findEntity(key);
        if (ent == null)
            return null;
        // A model key returns the model itself, so callers may mix model and equipment keys.
        if (ent instanceof VfdModel)
            return (VfdModel) ent;
        if (!(ent instanceof Equipment))
            return null;        
        return ((Equipment) ent).getModel();
    }

    @Override
    public Set<VfdModel> getModelsForEquipment(Collection<Key> keys) {
        // Passing null counts skips counting.
        return getModelsForEquipment(keys, null);
    }

    @Override
    public Set<VfdModel> getModelsForEquipment(Collection<Key> keys, Map<Key, Integer> counts) {
        // The set keeps each model once. The counts map is added to, never cleared, so existing
        // entries grow. Three racks of one model give one set entry and counts[modelKey] = 3, or 5
        // if the map already held 2.
        Set<VfdModel> models = new HashSet<>();
        
        for (Key key : keys) {
            VfdModel model = getModelForEquipment(key);
            
            if (model != null) {
                models.add(model);
                
                if (counts != null) {
                    Integer cnt = counts.get(model.getKey());
                    cnt = cnt == null ? 1 : cnt+1;
                    counts.put(model.getKey(), cnt);
                }
            }
        }
        
        return models;
    }

    private VfdModelSummary getVfdModelSummary(VfdModel model, Map<Object, Object> cache) {
        // The cache is keyed by the model entity; a hit returns the stored summary as is.
        if (cache.containsKey(model))
            return (VfdModelSummary) cache.get(model);
        
        // Junction arrays are summarized with one summary per junction, built through the same
        // cache.
        if ((Object) model instanceof JunctionArrayModel) {
            JunctionArrayModelSummary sum = new JunctionArrayModelSummary();
            sum.setModel(model);
            Set<JunctionSummary> junctions = new HashSet<>();
            sum.setJunctions(junctions);
            for (Junction j : ((JunctionArrayModel) (Object) model).getJunctions())
                junctions.add(getJunctionSummary(j, cache));
            return sum;
        } else if (model instanceof DeviceModel || model instanceof AntennaModel) {
            DeviceModelSummary sum = new DeviceModelSummary();
            sum.setModel(model);
            Set<PortConnectorSummary> connectors = new HashSet<>();
            sum.setConnectors(connectors);
            // Connectors are gathered from every assignment on every port into one set.
            for (PortDescription p : ((DeviceModel) model).getPorts()) {
                for (PortConnectorAsg pa : p.getPortConnectorAsgs())
                    connectors.add(new PortConnectorSummary(pa.getPortConnector()));
            }
            return sum;
        } else {
            // Any other model kind gets a bare summary holding only the model.
            VfdModelSummary sum = new VfdModelSummary();
            sum.setModel(model);
            return sum;
        }
    }
}
