package com.dalvevan.vfd;

import com.dalvevan.api.vfd.dto.facility.DetachedElevation;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemLocation;
import com.dalvevan.api.vfd.library.LibrarySearchFilter;
import com.dalvevan.api.vnd.IconSymbol;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.Symbol;
import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.RegistrationMark;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.model.ChassisModel;
import com.dalvevan.vfd.entity.model.FrameModel;
import com.dalvevan.vfd.entity.model.RackModel;
import com.dalvevan.vfd.entity.model.StackModel;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vfd.library.LibraryLocal;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.SymbolManagerLocal;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.AdapterFacadeLocal;
import com.dalvevan.vnd.entity.facility.AntennaFacadeLocal;
import com.dalvevan.vnd.entity.facility.CardFacadeLocal;
import com.dalvevan.vnd.entity.facility.ChassisFacadeLocal;
import com.dalvevan.vnd.entity.facility.ElevationFacadeLocal;
import com.dalvevan.vnd.entity.facility.FrameFacadeLocal;
import com.dalvevan.vnd.entity.facility.MastFacadeLocal;
import com.dalvevan.vnd.entity.facility.PatchPanelFacadeLocal;
import com.dalvevan.vnd.entity.facility.RackFacadeLocal;
import com.dalvevan.vnd.entity.facility.RegistrationMarkFacadeLocal;
import com.dalvevan.vnd.entity.facility.StackFacadeLocal;
import com.dalvevan.vnd.entity.facility.WallplateFacadeLocal;
import com.dalvevan.vnd.rulebase.facts.SuggestedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Stateless bean that runs facility commands on behalf of callers. Within one plan, elevation
 * names must be unique and elevation heights must differ by at least 0.001. The test* methods
 * report the first conflict they find, and the create/update methods refuse to act on it.
 */
@Stateless
public class VfdCommands implements VfdCommandsLocal
{
    private static final Logger log = Logger.getLogger( VfdCommands.class );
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
    private VinnyLocal vinny;
    @EJB
    private LibraryLocal library;
    @EJB
    private RegistrationMarkFacadeLocal registrationMarkFacade;
    @EJB
    private StackFacadeLocal stackFacade;
    
    @Override
    public String testCreateElevation(String name, double elevation, Key planKey)
    {
        Plan plan = (Plan)elementDesignerBean.findEntity(planKey);
        
        // Checks stop at the first elevation that conflicts. For a single elevation the name is
        // checked before the height, so "name" wins when both match. A plan key that finds no plan
        // fails here.
        for (Elevation e : plan.getElevations())
        {
            if (e.getName().equals(name))
            {
                return "name";
            }
            else if (Math.abs(e.getZ() - elevation) < 0.001)
            {
                return "height";
            }
        }
        
        // A null result means the name and height are both free in this plan.
        return null;
    }
    
    @Override
    public NamedKey createElevation(String name, double elevation, Key planKey)
    {
        Plan plan = (Plan)elementDesignerBean.findEntity(planKey);
        
        // Uses the same rules as testCreateElevation. On a conflict it logs and returns null, and
        // nothing is created.
        for (Elevation e : plan.getElevations())
        {
            if (e.getName().equals(name))
            {
                log.warn( "Duplicate elevation name " + name);
                return null;
            }
            else if (Math.abs(e.getZ() - elevation) < 0.001)
            {
                log.warn( "Duplicate elevation height " + elevation);
                return null;
            }
        }
        
        Elevation elev = elevationFacade.create().with(name, plan, elevation);
        // The name is read back from the new elevation, not taken from the argument.
        return new NamedKey(elev.getKey(), elev.getName());
    }
    
    @Override
    public DetachedElevation getElevation(Key key)
    {
        // The found entity is cast directly, so the key must name an entity that is a
        // DetachedElevation.
        return (DetachedElevation)elementDesignerBean.findEntity(key);
    }

    @Override
    public double[] getElevationViewRange(DetachedElevation elev)
    {        
        Elevation e = (Elevation)elementDesignerBean.findEntity(elev.getKey());
        // Returns null when the key no longer finds an elevation.
        if(e == null)
        {
            return null;
        }
        else
        {
            return elevationFacade.getViewRange(e);
        }
        
    }

    @Override
    public Map<DetachedVfdItem, DetachedVfdItemLocation> getVfdItemsForElevation(DetachedElevation elev,
                                                                                    NamedKey planKey)
    {
        Elevation e = (Elevation)elementDesignerBean.findEntity(elev.getKey());
        Plan view = (Plan)elementDesignerBean.findEntity(planKey);
        Map<DetachedVfdItem, DetachedVfdItemLocation> items = new HashMap<DetachedVfdItem, DetachedVfdItemLocation>();
        
        // A missing elevation or plan gives an empty map, not null.
        if (e == null || view == null)
        {
            return items;
        }
        
        double[] hiLo = elevationFacade.getViewRange(e);
        if(log.isDebugEnabled())
            {
            // hiLo[0] is the lower bound and hiLo[1] the upper bound of the view range.
            log.debug("vfdCommands - getVfdItemsForElevation: ["+hiLo[0]+","+hiLo[1]+"]" );
        }
        for (VfdItemPlacement p : view.getContent())
        {
            // Only item locations carry a position, so other placements in the plan are skipped.
            if (p instanceof VfdItemLocation)
            {
                double z = ((VfdItemLocation)p).getPosition().getZ();
                if(log.isDebugEnabled())
                    {    
                    log.debug("vfdCommands - getVfdItemsForElevation: "+ p.getItem().getName() 
                                + "(z = "+((VfdItemLocation)p).getPosition().getZ()+")" );
                }
                // Both bounds are inclusive. With a range of [0, 3], items at z = 0 and z = 3 are
                // both added. If hiLo[0] > hiLo[1], nothing matches.
                if (z >= hiLo[0] && z <= hiLo[1])
                {
                    if(log.isDebugEnabled())
                    {    
                        log.debug("vfdCommands - getVfdItemsForElevation: adding "+ p.getItem().getName());
                    }
                    // The map is keyed by item, so a second location for the same item in range
                    // replaces the first.
                    items.put(p.getItem(), (VfdItemLocation)p);
                }
            }
        }
        return items;
    }

    @Override
    public void adjustZValues(Set<DetachedVfdItemLocation> items)
    {
        for(DetachedVfdItemLocation dloc : items)
        {
            // Only the z coordinate is copied from each detached location, and x and y stay as
            // stored. Every key must still find a location.
            VfdItemLocation loc = (VfdItemLocation) elementDesignerBean.findEntity(dloc.getKey());
            loc.getPosition().setZ(dloc.getPosition().getZ());
        }
    }

    @Override
    public String testUpdateElevation(DetachedElevation elev)
    {
        Elevation e = (Elevation)elementDesignerBean.findEntity(elev.getKey());
        
        for (Elevation item : e.getPlan().getElevations())
        {
            // The elevation being edited is skipped by identity, so keeping its own name or height
            // is not a conflict.
            if (item == e)
            {
                continue;
            }
            else if (item.getName().equals(elev.getName()))
            {
                return "name";
            }
            else if (Math.abs(item.getZ() - elev.getZ()) < 0.001)
            {
                return "height";
            }
        }
        
        return null;
    }
    
    
    @Override
    public NamedKey updateElevation(DetachedElevation elev)
    {
        Elevation e = (Elevation)elementDesignerBean.findEntity(elev.getKey());
        
        // All checks run before any field changes, so a conflict leaves the elevation untouched.
        for (Elevation item : e.getPlan().getElevations())
        {
            if (item == e)
            {
                continue;
            }
            else if (item.getName().equals(elev.getName()))
            {
                log.warn("Duplicate elevation name " + elev.getName());
                return null;
            }
            else if (Math.abs(item.getZ() - elev.getZ()) < 0.001)
            {
                log.warn("Duplicate elevation height " + elev.getZ());
                return null;
            }
        }
        
        log.debug("VfdCommands: Update Elevation: " + e.getName() + "(z: " + e.getZ() + ")"
                    + " TO "+elev.getName() + "(z: " + elev.getZ() );
        
        e.setName(elev.getName());
        e.setZ(elev.getZ());
        return new NamedKey(e.getKey(), e.getName());
    }
    
    /**
     * Command to delete an elevation entity.
     * @param key 
     */
    @Override
    public void deleteElevation(Key key)
    {
        // Find the named entity
        Keyed ent = elementDesignerBean.findEntity(key);
        // Delete if it exists and is actually an elevation
        if (ent != null && ent instanceof Elevation)
        {
            vinny.whack(ent);
        }
    }

    
    /**
     * Command to delete an item location
     * @param key 
     */
    @Override
    public void deleteVfdItemLocation(Key key)
    {
        // Find the named entity
        Keyed ent = elementDesignerBean.findEntity(key);
        
        // Delete if it exists and is actually an item location
        if (ent != null && ent instanceof VfdItemLocation)
        {
            vinny.whack(ent);
        }
    }
    
    @Override
    public void deleteElement(Key key, Key viewKey) 
    {
        // Find the named entity
        Keyed entItem = elementDesignerBean.findEntity(key);
        elementDesignerBean.findEntity(viewKey);
        
        log.debug("Entering VfdCommands.deleteElement(...)");
        
        VfdItem item = null;
        // Cables are cleaned up only when the key names a placement. Any other entity goes
        // straight to the final delete.
        if (entItem instanceof VfdItemPlacement) {
            item = ((VfdItemPlacement)entItem).getItem();
        }
        
        //Delete any applicable matings and connected cables
        if (item != null && item instanceof Equipment) {
            
            log.debug("VfdCommands.deleteElement: Is instance of equipment");
            Equipment eq = (Equipment)item;
            // Each mating is taken to have a cable on one side. If the A side is not a cable, the
            // Z side is cast to Cable.
            Set<Mating> matings = eq.getAllMatings();
            for (Mating m: matings) {
                log.debug("VfdCommands.deleteElement: processing mating: " + m.toString());
                Cable cable = (m.getAEquipment() instanceof Cable) ? (Cable)m.getAEquipment() : (Cable) m.getZEquipment();
                // Connected cables are deleted before the equipment placement itself.
                elementDesignerBean.deleteElement(cable.getKey());
            }
        }
        elementDesignerBean.deleteElement(key);
    }

    @Override
    public String getVfdItemIconUrl(Key key)
    {
        // Find the named entity
        Keyed ent = elementDesignerBean.findEntity(key);
        // A placement is unwrapped to its item, so placement and item keys give the same icon.
        if (ent instanceof VfdItemPlacement)
            ent = ((VfdItemPlacement)ent).getItem();
        
        // Determine its icon URL
        if (ent instanceof VfdItem)
        {
            Symbol symbol = symbolManager.getSymbolFrom(((VfdItem)ent).getIconSymbolName());
            // The cast through Object lets the compiler accept the type check between Symbol and
            // IconSymbol. Symbols of any other kind give null.
            if ((Object) symbol instanceof IconSymbol)
                return ((IconSymbol) (Object) symbol).getImageUri();
        }

        return null;
    }
    
    /**
     * Command to retrieve the tree icon url for an entity, or null.
     * @param key
     * @return 
     */
    @Override
    public String getVfdItemTreeIconUrl(Key key)
    {
        // Document keys get a fixed image without any entity lookup.
        if(key.getType().equals("document:"))
        {
            return "/CorePlugin/images/message.png";
        }

        Keyed ent = elementDesignerBean.findEntity(key);
        if (ent == null)
            return null;
        // If entity is a VfdItemPlacement get the VfdItem from it
        if (ent instanceof VfdItemPlacement)
            ent = ((VfdItemPlacement)ent).getItem();
        // VfdItems, including those reached through a placement, supply the URL directly.
        if (ent instanceof VfdItem)
        {
            return ((VfdItem)ent).getTreeIconUrl();
        }
        // Otherwise try a getTreeIconUrl method by reflection.
        try
        {
            log.debug("getVfdItemTreeIconUrl(" + key +") testing getTreeIconUrl in " + ent.getClass().getCanonicalName());
            // Any entity with a public no-argument getTreeIconUrl is accepted.
            return ent.getClass().getMethod("getTreeIconUrl").invoke(ent).toString();
        }
        catch (Exception ex)
        {
            // A missing method, a failed call or a null result (through toString) all give null.
            return null;
        }
    }
    
    @Override
    public List<NamedKey> findRacksByName(String name, int maxItems, boolean ignoreCase)
    {
        // maxItems and ignoreCase are passed to the facade, which decides how they apply. The same
        // pattern repeats for each equipment kind below.
        List<Rack> racks = rackFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(racks.size());
        for (Rack rack : racks)
        {
            keys.add(new NamedKey(rack.getKey(), rack.getName()));
        }
        return keys;
    }
    
    @Override
    public List<NamedKey> findStacksByName(String name, int maxItems, boolean ignoreCase)
    {
        List<Stack> stacks = stackFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(stacks.size());
        for (Stack stack : stacks)
        {
            keys.add(new NamedKey(stack.getKey(), stack.getName()));
        }
        return keys;
    }
    
    @Override
    public List<NamedKey> findFramesByName(String name, int maxItems, boolean ignoreCase)
    {
        List<Frame> frames = frameFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(frames.size());
        for (Frame frame : frames)
        {
            keys.add(new NamedKey(frame.getKey(), frame.getName()));
        }
        return keys;
    }

    @Override
    public List<NamedKey> findMastsByName(String name, int maxItems, boolean ignoreCase)
    {
        List<Mast> masts = mastFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(masts.size());
        for (Mast mast : masts)
        {
            keys.add(new NamedKey(mast.getKey(), mast.getName()));
        }
        return keys;
    }

    @Override
    public List<NamedKey> findAntennasByName(String name, int maxItems, boolean ignoreCase)
    {
        List<Antenna> antennas = antennaFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(antennas.size());
        for (Antenna ant : antennas)
        {
            keys.add(new NamedKey(ant.getKey(), ant.getName()));
        }
        return keys;
    }
    
    @Override
    public List<NamedKey> findChassisByName(String name, int maxItems, boolean ignoreCase) 
    {
        List<Chassis> chassis = chassisFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(chassis.size());
        for (Chassis chas : chassis)
        {
            keys.add(new NamedKey(chas.getKey(), chas.getName()));
        }
        return keys;
    }

    @Override
    public List<NamedKey> findChassisByNameNStackType(String name, StackModel stackType, int maxItems, boolean ignoreCase) {
        // The search is narrowed to chassis that belong to the given stack model, as well as
        // matched by name.
        List<Chassis> chassis = chassisFacade.findByNameNStackType(name, stackType, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(chassis.size());
        for (Chassis chas : chassis)
        {
            keys.add(new NamedKey(chas.getKey(), chas.getName()));
        }
        return keys;
    }

    @Override
    public List<NamedKey> findCardsByName(String name, int maxItems, boolean ignoreCase) 
    {
        List<Card> cards = cardFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(cards.size());
        for (Card card: cards) 
        {
            keys.add(new NamedKey(card.getKey(), card.getName()));
        }        
        return keys;
    }
    
    @Override
    public List<NamedKey> findAdaptersByName(String name, int maxItems, boolean ignoreCase) 
    {
        List<Adapter> adapters = adapterFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(adapters.size());
        for (Adapter adapter : adapters) 
        {
            keys.add(new NamedKey(adapter.getKey(), adapter.getName()));
        }
        return keys;
    }

    @Override
    public List<NamedKey> findPatchPanelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        List<PatchPanel> patchPanels = patchPanelFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(patchPanels.size());
        for (PatchPanel patchPanel : patchPanels) 
        {
            keys.add(new NamedKey(patchPanel.getKey(), patchPanel.getName()));
        }
        return keys;
    }
    
    @Override
    public List<NamedKey> findWallplatesByName(String name, int maxItems, boolean ignoreCase) 
    {
        List<Wallplate> wallplates = wallplateFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(wallplates.size());
        for (Wallplate wallplate : wallplates) 
        {
            keys.add(new NamedKey(wallplate.getKey(), wallplate.getName()));
        }
        return keys;
    }

    @Override
    public List<NamedKey> findRackModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findRackModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        // The filter is built from the name alone, and maxItems and ignoreCase appear only in the
        // log. The raw cast is unchecked, so the list elements are not verified as NamedKeys here.
        // The same holds for the other model searches except cables.
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createRackFilter(name));
    }

    @Override
    public List<NamedKey> findFrameModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findFramekModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createFrameFilter(name));
    }

    @Override
    public List<NamedKey> findChassisModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findChassisModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createChassisFilter(name));
    }


    @Override
    public List<NamedKey> findCardModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findCardModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createCardFilter(name));
    }

    @Override
    public List<NamedKey> findAdapterModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findAdapterModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createAdapterFilter(name));
    }

    @Override
    public List<NamedKey> findPatchPanelModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findPatchPanelModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createPatchPanelFilter(name));
    }

    @Override
    public List<NamedKey> findWallplateModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findWallplateModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createWallplateFilter(name));
    }

    @Override
    public List<NamedKey> findRacewayModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findRacewayModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));
        return (List<NamedKey>) (List) library.listSpecDescriptions(LibrarySearchFilter.createRacewayFilter(name));
    }

    @Override
    public List<NamedKey> findCableModelsByName(String name, int maxItems, boolean ignoreCase) 
    {
        log.debug(String.format("findCableModelsByName: %s, %d, %s", name, maxItems, String.valueOf(ignoreCase)));

        LibrarySearchFilter createCableFilter = LibrarySearchFilter.createCableFilter( name );
        // Cable searches are the only model searches that apply maxItems. The result of withLimit
        // is kept whether it returns a new filter or the same one.
        createCableFilter = createCableFilter.withLimit( maxItems );
        return (List<NamedKey>) (List) library.listSpecDescriptions(createCableFilter);
    }
    
    /**
     * Registration Mark Methods
     */
    @Override
    public List<NamedKey> findRegistrationMarksByName(String name, int maxItems, boolean ignoreCase)
    {
        List<RegistrationMark> marks = registrationMarkFacade.findByName(name, maxItems, ignoreCase);
        List<NamedKey> keys = new ArrayList<NamedKey>(marks.size());
        for (RegistrationMark mark : marks)
        {
            keys.add(new NamedKey(mark.getKey(), mark.getName()));
        }
        return keys;
    }
    
    @Override
    public NamedKey createRack(String rackName, Key libKey)
    {
        // Only the full name is set. The short name stays at whatever SuggestedName holds by
        // default.
        SuggestedName sn = new SuggestedName();
        sn.setName(rackName);
        return createRack( sn, libKey);        
    }
    
    @Override
    public NamedKey createRack(SuggestedName suggestedName, Key model)
    {
        // The library key must name a rack model, and a key for any other model kind fails this
        // cast.
        RackModel r = (RackModel) getVfdModelFromLibraryKey(model);

        
        Rack newRack = rackFacade.create().with(r, suggestedName.getName());
        // The short name is stored as the auto partial name alongside the full name.
        newRack.setAutoPartialName(suggestedName.getShortName());

        return new NamedKey(newRack.getKey(), newRack.getName());
    }
    
    
    @Override
    public NamedKey createFrame(String frameName, Key libKey)
    {
        SuggestedName sn = new SuggestedName();
        sn.setName(frameName);
        return createFrame(sn, libKey);
    }
    
    @Override
    public NamedKey createFrame(SuggestedName suggestedName, Key model)
    {
        // The cast goes through Object before reaching FrameModel. A key for any other model kind
        // fails at runtime.
        FrameModel r = (FrameModel) (Object) getVfdModelFromLibraryKey(model);

        Frame newFrame = frameFacade.create().with(r, suggestedName.getName());
        newFrame.setAutoPartialName(suggestedName.getShortName());

        return new NamedKey(newFrame.getKey(), newFrame.getName());
    }
    
    @Override
    public NamedKey createChassis(String chassisName, Key libKey)
    {
        // Unlike the rack and frame String overloads, this one does not go through SuggestedName,
        // so no auto partial name is set.
        ChassisModel c = (ChassisModel) getVfdModelFromLibraryKey(libKey);

        Chassis newChassis = chassisFacade.create().with(c, chassisName);
        return new NamedKey(newChassis.getKey(), newChassis.getName());
    }

    @Override 
    public NamedKey createChassis(SuggestedName suggestedName, Key libKey)
    {
        // The library key must name a chassis model.
        ChassisModel c = (ChassisModel) getVfdModelFromLibraryKey(libKey);

        Chassis newChassis = chassisFacade.create().with(c, suggestedName.getName());
        newChassis.setAutoPartialName(suggestedName.getShortName());
        return new NamedKey(newChassis.getKey(), newChassis.getName());
    }

}
