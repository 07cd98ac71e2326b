/*
 * Finds which plan item lies under a point (x, y) within an elevation band, and gives an item's
 * outline in plan coordinates. Each hit-test method builds a set of classes, runs an
 * OutlineVisitor over the plan with the symbol manager, the elevation bounds and that set, then
 * hands the outlines, keyed by item, to polygonCalc.hitTest, sometimes after keeping only one kind
 * of item through filter. The rack, frame and equipment searches first call hitTestPlanForBaylines
 * at the same point and change their class set on a bayline hit, so they visit the plan twice.
 * getOutlineInPlan visits a single item instead and maps its outline through the item locator.
 */
package com.dalvevan.vfd.polygon;

import com.google.inject.Inject;
import com.dalvevan.vfd.VfdItemLocatorLocal;
import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.placement.BaylineLocation;
import com.dalvevan.vnd.SymbolManagerLocal;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Stateless: besides the static logger the only fields are the three injected services, so no
 * state is carried between calls.
 */
@Stateless
public class HitTestImpl implements HitTest {
        
    private static final Logger log = Logger.getLogger(HitTestImpl.class);

    @Inject
    @EJB
    private PolygonCalc polygonCalc;
    
    @Inject
    @EJB
    private SymbolManagerLocal symbolManager;

    @Inject
    @EJB
    private VfdItemLocatorLocal vfdItemLocator;

    /**
     * Builds a new map of the entries whose key's runtime class is type or a subtype of it; the
     * input map is not changed, and an empty input gives an empty map.
     */
    private Map<VfdItem,double[]> filter(Map<VfdItem,double[]> containers, Class<? extends VfdItem> type) {
        Map<VfdItem,double[]> keep = new HashMap<VfdItem,double[]>();
        for (Map.Entry<VfdItem,double[]> container : containers.entrySet()) {
            if (type.isAssignableFrom(container.getKey().getClass())) {
                keep.put(container.getKey(), container.getValue());
            }
        }
        return keep;
    }

    /**
     * These four wrappers only fix the class passed to filter; since filter uses isAssignableFrom,
     * subclasses of each kind are kept too.
     */
    private Map<VfdItem,double[]> equipment(Map<VfdItem,double[]> containers) {
        return filter(containers,Equipment.class);
    }

    private Map<VfdItem,double[]> baylines(Map<VfdItem,double[]> containers) {
        return filter(containers,Bayline.class);
    }

    private Map<VfdItem,double[]> regions(Map<VfdItem,double[]> containers) {
        return filter(containers,Region.class);
    }
    
    private Map<VfdItem,double[]> raceways(Map<VfdItem,double[]> containers) {
        return filter(containers,Raceway.class);
    }
    
    /**
     * An empty map returns null without calling polygonCalc, which lets callers chain searches by
     * testing for null. The map is copied into a HashMap keyed by Object to match the parameter of
     * polygonCalc.hitTest, and the result is cast back to VfdItem.
     */
    private VfdItem hitTestItems(Map<VfdItem,double[]> containers, double x, double y) {
        if (containers.isEmpty()) {
            return null;
        }
        return (VfdItem)polygonCalc.hitTest(new HashMap<Object,double[]>(containers), x, y);
    }

    /**
     * Gathers outlines with a null class set, then tests groups in a fixed priority: equipment,
     * then baylines, regions and raceways, each only if every earlier group gave null. So a point
     * inside both a rack and a region returns the rack.
     */
    @Override
    public VfdItem hitTestPlan(Plan plan, double elevationLowerBound, double elevationUpperBound, double x, double y) {
        // Logged at warn level on every call to this untyped overload.
        log.warn("hitTestPlan: Consider using a hitTest method that uses a Set of types.");
        OutlineVisitor outlineVisitor = new OutlineVisitor(symbolManager,elevationLowerBound,elevationUpperBound,null);
        plan.accept(outlineVisitor);
        Map<VfdItem,double[]> containers = outlineVisitor.getOutlines();
        VfdItem item = hitTestItems(equipment(containers),x,y);
        if (item == null) {
            item = hitTestItems(baylines(containers),x,y);
        }
        if (item == null) {
            item = hitTestItems(regions(containers),x,y);
        }
        if (item == null) {
            item = hitTestItems(raceways(containers),x,y);
        }
        return item;
    }
    
    @Override 
    public VfdContainer hitTestPlan(Plan plan, double elevationLowerBound, double elevationUpperBound, double x, double y, Set<Class> types) {
        // These adds go into the caller's set, so the set passed in is changed and must be
        // mutable; every typed search in this class includes Plan and VfdItemLocation.
        types.add(Plan.class);
        types.add(VfdItemLocation.class);
        OutlineVisitor outlineVisitor = new OutlineVisitor(symbolManager,elevationLowerBound,elevationUpperBound,types);
        plan.accept(outlineVisitor);
        Map<VfdItem,double[]> containers = outlineVisitor.getOutlines();
        log.debug("doing hit test on "+containers.size()+" containers");
        // The whole map is tested with no filter, and the cast throws ClassCastException if the
        // hit item is not a VfdContainer.
        return (VfdContainer)hitTestItems(containers,x,y);
    }

    @Override
    public Equipment hitTestPlanForRack(Plan plan, double elevationLowerBound, double elevationUpperBound, double x, double y) {
        Set<Class> types = new HashSet<Class>();
        types.add(Plan.class);
        types.add(VfdItemLocation.class);
        types.add(Rack.class);
        types.add(Frame.class);
        // The bayline test is a separate full visit of the plan; Bayline and BaylineLocation join
        // the class set only when the point hits a bayline.
        Bayline bayline = hitTestPlanForBaylines(plan, elevationLowerBound, elevationUpperBound, x, y);
        if (bayline != null) {
            types.add(Bayline.class);
            types.add(BaylineLocation.class);
        }
        OutlineVisitor outlineVisitor = new OutlineVisitor(symbolManager,elevationLowerBound,elevationUpperBound,types);
        plan.accept(outlineVisitor);
        Map<VfdItem,double[]> containers = outlineVisitor.getOutlines();
        // Only items whose class is an Equipment subtype reach the hit test, so the cast to
        // Equipment holds; null means no such outline contains the point.
        return (Equipment)hitTestItems(equipment(containers),x,y);
    }
    
    /**
     * Works like the rack search, but Frame is the only equipment class in the set.
     */
    @Override 
    public Equipment hitTestPlanForFrame(Plan plan, double elevationLowerBound, double elevationUpperBound, double x, double y) {
        Set<Class> types = new HashSet<Class>();
        types.add(Plan.class);
        types.add(VfdItemLocation.class);
        types.add(Frame.class);
        Bayline bayline = hitTestPlanForBaylines(plan, elevationLowerBound, elevationUpperBound, x, y);
        if (bayline != null) {
            types.add(Bayline.class);
            types.add(BaylineLocation.class);
        }
        OutlineVisitor outlineVisitor = new OutlineVisitor(symbolManager,elevationLowerBound,elevationUpperBound,types);
        plan.accept(outlineVisitor);
        Map<VfdItem,double[]> containers = outlineVisitor.getOutlines();
        return (Equipment)hitTestItems(equipment(containers),x,y);
    }
    
    @Override
    public Equipment hitTestPlanForEquipment(Plan plan, double elevationLowerBound, double elevationUpperBound, double x, double y) {
        Set<Class> types = new HashSet<Class>();
        types.add(Plan.class);
        types.add(VfdItemLocation.class);
        // The class set depends on the bayline hit: with one it holds Rack, Frame, Chassis,
        // PatchPanel and Stack plus the bayline classes; without one it holds Chassis, Adapter,
        // PatchPanel, Wallplate, Raceway, Rack and Cable. So Frame and Stack are searched only on
        // a bayline, and Adapter, Wallplate, Raceway and Cable only off one.
        Bayline bayline = hitTestPlanForBaylines(plan, elevationLowerBound, elevationUpperBound, x, y);
        if (bayline != null) {
            types.add(Bayline.class);
            types.add(BaylineLocation.class);
            types.add(Rack.class);
            types.add(Frame.class);
            types.add(Chassis.class);
            types.add(PatchPanel.class);
            types.add(Stack.class);
        } else {
            types.add(Chassis.class);
            types.add(Adapter.class);
            types.add(PatchPanel.class);
            types.add(Wallplate.class);
            types.add(Raceway.class);
            types.add(Rack.class);
            types.add(Cable.class);
        }
        OutlineVisitor outlineVisitor = new OutlineVisitor(symbolManager,elevationLowerBound,elevationUpperBound,types);
        plan.accept(outlineVisitor);
        Map<VfdItem,double[]> containers = outlineVisitor.getOutlines();
        return (Equipment)hitTestItems(equipment(containers),x,y);
    }
    
    
    @Override
    public Region hitTestPlanForRegions(Plan plan, double elevationLowerBound, double elevationUpperBound, double x, double y) {
        Set<Class> types = new HashSet<Class>();
        types.add(Plan.class);
        types.add(VfdItemLocation.class);
        types.add(Region.class);
        OutlineVisitor outlineVisitor = new OutlineVisitor(symbolManager,elevationLowerBound,elevationUpperBound,types);
        plan.accept(outlineVisitor);
        Map<VfdItem,double[]> containers = outlineVisitor.getOutlines();
        log.debug("doing hit test on "+containers.size()+" containers");
        return (Region)hitTestItems(containers,x,y);
    }

    @Override
    public Raceway hitTestPlanForRaceways(Plan plan, double elevationLowerBound, double elevationUpperBound, double x, double y) {
        Set<Class> types = new HashSet<Class>();
        types.add(Plan.class);
        types.add(VfdItemLocation.class);
        types.add(Raceway.class);
        OutlineVisitor outlineVisitor = new OutlineVisitor(symbolManager,elevationLowerBound,elevationUpperBound,types);
        plan.accept(outlineVisitor);
        Map<VfdItem,double[]> containers = outlineVisitor.getOutlines();
        // The guard keeps this dump from running unless debug is on; it logs each item and then
        // every ordinate of its outline on its own line.
        if (log.isDebugEnabled()) {
            for (VfdItem item : containers.keySet()) {
                log.debug(item);
                for (double d : containers.get(item)) {
                    log.debug(d);
                }
            }
        }
        
        return (Raceway)hitTestItems(containers,x,y);
    }
    
    @Override
    public Bayline hitTestPlanForBaylines(Plan plan, double elevationLowerBound, double elevationUpperBound, double x, double y) {
        log.debug("hitTestPlanForBaylines(lo="+elevationLowerBound+", hi="+elevationUpperBound+")");
        Set<Class> types = new HashSet<Class>();
        types.add(Plan.class);
        types.add(VfdItemLocation.class);
        types.add(Bayline.class);
        OutlineVisitor outlineVisitor = new OutlineVisitor(symbolManager,elevationLowerBound,elevationUpperBound,types);
        plan.accept(outlineVisitor);
        
        log.debug("hitTestPlanForBaylines: visited plan");
        Map<VfdItem,double[]> containers = outlineVisitor.getOutlines();

        log.debug("hitTestPlanForBaylines: doing hit test on "+containers.size()+" containers");

        // The local variable shares the method's name; the cast passes null through when no
        // bayline outline contains the point.
        Bayline hitTestItems = (Bayline)hitTestItems(containers,x,y);
        log.debug("hitTestPlanForBaylines: hit test complete");
        return hitTestItems;
    }
     

    /**
     * The visitor starts at the item rather than at a plan, with only the item's own class and a
     * fixed elevation band from -1000 to 1000. The outline is then looked up by the item itself,
     * and vfdItemLocator.poly2dOnPlan turns those points into plan coordinates.
     */
    @Override
    public double[] getOutlineInPlan(VfdItem item, Plan view) {
        Set<Class> types = new HashSet<Class>();
        types.add(item.getClass());
        log.debug("getOutlineInPlan: Creating visitor to visit"+item.getClass().getSimpleName());
        OutlineVisitor outlineVisitor = new OutlineVisitor(symbolManager, -1000.0D, 1000.0D, types);
        item.accept(outlineVisitor);
        Map<VfdItem,double[]> containers = outlineVisitor.getOutlines();
        log.debug("getOutlineInPlan: found "+containers.size()+" containers.");
        double[] pts = containers.get(item);
        log.debug("getOutlineInPlan: pts: "+pts);
        double[] xformedPts = vfdItemLocator.poly2dOnPlan(item,pts);
        log.debug("getOutlineInPlan: xformed pts: "+xformedPts);
        return xformedPts;
    }

}
