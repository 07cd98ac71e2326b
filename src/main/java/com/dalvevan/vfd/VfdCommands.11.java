package com.dalvevan.vfd;
import com.dalvevan.api.util.AlphaNumericComparator;
import com.dalvevan.api.util.Pair;
import com.dalvevan.api.vfd.FacilityApiLocal;
import com.dalvevan.api.vfd.dto.equipment.DetachedAntenna;
import com.dalvevan.api.vfd.dto.equipment.DetachedMast;
import com.dalvevan.api.vfd.summary.CableEndSummary;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.api.vnd.exception.StackException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.security.SecurityCommands;
import com.dalvevan.security.SecurityCommandsLocal;
import com.dalvevan.security.entity.SecurityObject;
import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.JunctionArray;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.model.ChassisModel;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.model.StackModel;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.StackPlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.facility.ChassisFacadeLocal;
import com.dalvevan.vnd.entity.facility.StackFacadeLocal;
import com.dalvevan.vnd.entity.facility.VfdItemFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;
import com.dalvevan.vnd.rulebase.facts.SuggestedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

@Stateless
public class VfdCommands implements VfdCommandsLocal {
    private static final Logger log = Logger.getLogger(VfdCommands.class);

    @EJB
    private FacilityApiLocal facilityApi;
    @EJB
    private VfdItemFacadeLocal vfdItemFacade;
    @EJB
    private ElementDesignerLocal elementDesignerBean;

    @EJB
    private ChassisFacadeLocal chassisFacade;
    @EJB
    private VinnyLocal vinny;
    @EJB
    private PluginRegistryLocal pluginRegistry;
    @EJB
    private SecurityCommandsLocal securityCommands;
    @EJB
    private StackFacadeLocal stackFacade;

    /**
     * These are the item types counted and listed as children with views. The set is filled once
     * when the class loads and is shared by all instances.
     */
    private static Set<String> types = new HashSet<>();

    static {
        types.add(FacilityMap.class.getCanonicalName());
        types.add(Plan.class.getCanonicalName());
        types.add(Bayline.class.getCanonicalName());
        types.add(Chassis.class.getCanonicalName());
        types.add(PatchPanel.class.getCanonicalName());
        types.add(Adapter.class.getCanonicalName());
        types.add(Rack.class.getCanonicalName());
        types.add(Mast.class.getCanonicalName());
        types.add(Frame.class.getCanonicalName());
        types.add(Card.class.getCanonicalName());
        types.add(Antenna.class.getCanonicalName());
        types.add(Wallplate.class.getCanonicalName());
        types.add(Stack.class.getCanonicalName());
        types.add(VerticalRaceway.class.getCanonicalName());
    }

    @Override
    public int countChildrenWithViews(VfdContainer ent) {
        return vfdItemFacade.countChildrenByType(ent, types);
    }

    @Override
    public List<VfdItemPlacement> getChildrenWithViews(VfdContainer ent) {
        return vfdItemFacade.getChildrenByType(ent, types);
    }

    @Override
    public List<VfdItemPlacement> getChildrenByTypes(VfdContainer ent, Set<String> types) {
        // The types parameter shadows the static set, so the caller's types are used here instead.
        return vfdItemFacade.getChildrenByType(ent, types);
    }


    /**
     * A Card is replaced by the Chassis holding it, if one is found. A Device or JunctionArray
     * then recurses into every Rack or Frame that contains it.
     */
    private void getAttachedCableBundles(Equipment equip, List<CableEndSummary> cableEnds) {


        if (equip instanceof Card) {
            VfdItemPlacement[] p = findPlacementInContainer(equip, new VfdItemFilter.ByClass(Chassis.class));
            if (p != null)
                equip = (Chassis) p[0].getContainer();
        }
        if (equip instanceof Chassis) {
        }
        if (equip instanceof JunctionArray) {
        }
        if (equip instanceof Device || equip instanceof JunctionArray) {
            for (VfdItemPlacement p : equip.getContainers()) {
                if (p.getContainer() instanceof Rack)
                    getAttachedCableBundles(((Rack) p.getContainer()), cableEnds);
                if (p.getContainer() instanceof Frame)
                    getAttachedCableBundles(((Frame) p.getContainer()), cableEnds);
            }
        }
    }

    @Override
    public List<CableEndSummary> getAttachedCableBundles(Key equipKey) {
        Keyed entity = elementDesignerBean.findEntity(equipKey);
        if (entity instanceof Equipment) {
            List<CableEndSummary> cableEnds = new ArrayList<CableEndSummary>();
            getAttachedCableBundles((Equipment) entity, cableEnds);
            return cableEnds;
        }
        return null;
    }

    @Override
    public Pair<NamedKey, String> getTopEquipmentAndPath(Key equipKey) {
        Keyed entity = elementDesignerBean.findEntity(equipKey);
        if (!(entity instanceof Equipment))
            return null;

        Equipment e = (Equipment) entity;
        String path = "";
        // Each pass climbs from a card to its first container and prefixes that slot's name, so
        // the path keeps a trailing "/". For example, a card in slot 3 labelled A, inside a card
        // in slot 1 with no label, inside a chassis, gives the chassis and "1/3-A/". A Card with
        // no containers makes next() throw.
        while (e instanceof Card) {
            VfdItemPlacement p = e.getContainers().iterator().next();
            if (p instanceof DevicePlacement) {
                SlotDescription slot = ((DevicePlacement) p).getFirstSlot();

                String name;
                // A label counts as absent when it is null, empty or the literal text "null". Only
                // the slot number is used then.
                if (slot.getLabel() != null &&
                        !slot.getLabel().isEmpty() &&
                        !slot.getLabel().equals("null"))
                    name = slot.getNumber() + "-" + slot.getLabel();
                else
                    name = slot.getNumber() + "";

                path = name + "/" + path;
                e = (Equipment) p.getContainer();
            }
        }
        NamedKey topParentKey = new NamedKey(e.getKey(), e.getName());
        return new Pair<NamedKey, String>(topParentKey, path);
    }

    @Override
    public Key updateMast(DetachedMast dmast) {
        Mast mast = (Mast) elementDesignerBean.findEntity(dmast.getKey());
        mast.setHeight(dmast.getHeight());
        mast.setWidth(dmast.getWidth());
        mast.setDepth(dmast.getDepth());
        mast.setUserDisplayName(dmast.getUserDisplayName());
        mast.setUserPartialName(dmast.getUserPartialName());
        // A persistence failure is only logged at info level. The entity has already been changed
        // in memory and its key is still returned.
        try {
            facilityApi.updateMast(mast);
        } catch (VndPersistenceException e) {
            log.info("Unable to update mast.  id: " + mast.getId());
        }
        return mast.getKey();
    }

    @Override
    public Key updateAntenna(DetachedAntenna dantenna) {
        Antenna ant = (Antenna) elementDesignerBean.findEntity(dantenna.getKey());
        ant.setDirection(dantenna.getDirection());
        ant.setTilt(dantenna.getTilt());
        ant.setTwist(dantenna.getTwist());
        ant.setUserDisplayName(dantenna.getUserDisplayName());
        ant.setUserPartialName(dantenna.getUserPartialName());
        // Same as for masts: a failed update is logged and the key is still returned.
        try {
            facilityApi.updateAntenna(ant);
        } catch (VndPersistenceException e) {
            log.info("Unable to update antenna.  id: " + ant.getId());
        }
        return ant.getKey();
    }


    @Override
    public NamedKey createStack(String stackName, Key libKey) {

        SuggestedName sn = new com.dalvevan.vnd.rulebase.facts.SuggestedName();
        sn.setName(stackName);
        return createStack(sn, libKey);
    }

    @Override
    public NamedKey createStack(SuggestedName suggestedName, Key model) {
        // The double cast through Object skips the compile-time type check, so a key that does not
        // resolve to a StackModel fails only at run time with a ClassCastException.
        StackModel r = (StackModel) (Object) getVfdModelFromLibraryKey(model);
        Stack newStack = stackFacade.create().with(r, suggestedName.getName());

        newStack.setAutoPartialName(suggestedName.getShortName());
        return new NamedKey(newStack.getKey(), newStack.getName());
    }

    @Override
    public NamedKey createStack(String suggestedName, StackModel stackModel, List<Key> chassisKeys) {
        // Each chassis is inserted at z 0.0 and no relayout follows here. A chassis the facade
        // rejects is logged and left out, and the stack is still returned.
        Stack newStack = stackFacade.create().with(stackModel, suggestedName);
        for (Key key : chassisKeys) {
            Chassis c = chassisFacade.find(key.getId());
            try {
                stackFacade.insertItem(newStack, c, 0.0);
            } catch (StackException e) {
                log.warn("vfdCommand.createStack:: cannot add chassis:" + c.getName() + "to stack:" + newStack.getName());
            }
        }
        return new NamedKey(newStack.getKey(), newStack.getName());

    }

    @Override
    public void addDefaultClassifications(Key key) {
        Keyed ent = elementDesignerBean.findEntity(key);
        if (ent != null && ent instanceof SecurityObject) {
            // This needs a current FacesContext, and it creates an HTTP session if none exists.
            HttpSession session = (HttpSession) (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(true);
            List<String> classifications = SecurityCommands.getDefaultClassificationNames(session);
            securityCommands.setClassificationsByName((SecurityObject) ent, classifications);
        }
    }

    @Override
    public void addDefaultClassifications(SecurityObject so) {
        // Every exception is swallowed, so the object may end up with no default classifications
        // and no log entry.
        try {
            HttpSession session = (HttpSession) (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(true);
            List<String> classifications = SecurityCommands.getDefaultClassificationNames(session);
            securityCommands.setClassificationsByName(so, classifications);
        } catch (Exception e) {
            // ignored, e.g. when no FacesContext is available
        }
    }

    @Override
    public NamedKey extendStack(Key stackKey, List<Key> chassisKeys) throws StackException {
        Keyed entity = elementDesignerBean.findEntity(stackKey);
        if (entity == null) {
            // not found
        } else if (entity instanceof Stack) {
            Stack stack = (Stack) entity;
            StackModel stackModel = (StackModel) (Object) stack.getModel();
            List<Chassis> chassisList = new ArrayList<Chassis>(chassisKeys.size());
            // Every key is checked before any insert, so a non-chassis, a non-stackable model or a
            // model for a different stack type throws and leaves the stack unchanged.
            for (Key key : chassisKeys) {
                entity = elementDesignerBean.findEntity(key);
                if (!(entity instanceof Chassis)) {
                    log.error("extendStack: key " + key.toString() + " is not a Chassis");
                    throw new StackException("key " + key.toString() + " is not a Chassis");
                }
                Chassis chassis = (Chassis) entity;
                ChassisModel model = (ChassisModel) chassis.getModel();
                StackModel stM = model.getStackModel();
                if (stM == null) {
                    log.error("extendStack: chassis " + chassis.toString() + ", model " + model.toString() + " is not a stackable");
                    throw new StackException("chassis " + chassis.toString() + ", model " + model.toString() + " is not a stackable");
                }
                if (!stackModel.equals(stM)) {
                    log.error("extendStack: chassis " + chassis.toString() + ", model " + model.toString() + ", stack type = " + stM.getName()
                            + " is incompatible with " + stackModel.getName());
                    throw new StackException("chassis " + chassis.toString() + ", model " + model.toString() + ", stack type = " + stM.getName()
                            + " is incompatible with " + stackModel.getName());
                }
                chassisList.add(chassis);
            }
            double zLoc = stack.getHeight();
            for (Chassis chassis : chassisList) {
            	try{
            		// Chassis are placed from the current stack height upward, one unit apart per
            		// chassis. For example, a stack of height 4 gets them at z 4.0, 5.0 and 6.0. A
            		// chassis that the facade rejects is logged and skipped, and the rest are
            		// still inserted.
            		stackFacade.insertItem(stack, chassis, zLoc++);
            	} catch(StackException e){
            		log.warn("vfdCommand.extendStack:: cannot add chassis:" + chassis.getName() + "to stack:"+ stack.getName() + "and will be skipped");
            	}
            }
            return new NamedKey(stack.getKey(), stack.getName());

        } else {
            log.error("extendStack: key " + stackKey.toString() + " is not a Stack");
            throw new StackException("key " + stackKey.toString() + " is not a Stack");
        }
        // Reached only when the stack key finds no entity, which is reported with the same message
        // as a non-stack key.
        log.error("extendStack: key " + stackKey.toString() + " is not a Stack");
        throw new StackException("key " + stackKey.toString() + " is not a Stack");
    }

    @Override
    public void removeFromStack(List<Key> chassisKeys) throws StackException {
        // All chassis must be found, each must be in a stack, and all must be in the same stack
        // before any is removed. For a chassis in several stacks, only the first Stack container
        // counts.
        Stack stack = null;
        List<Chassis> chassisList = new ArrayList<Chassis>(chassisKeys.size());
        for (Key key : chassisKeys) {

            Keyed entity = elementDesignerBean.findEntity(key);
            if (!(entity instanceof Chassis)) {
                log.error("removeFromStack: key " + key.toString() + " is not a Chassis");
                throw new StackException("key " + key.toString() + " is not a Chassis");
            }
            Chassis chassis = (Chassis) entity;
            Stack s = null;
            for (VfdItemPlacement p : chassis.getContainers()) {
                if (p.getContainer() instanceof Stack) {
                    s = (Stack) p.getContainer();
                    break;
                }
            }
            if (s == null) {
                log.error("removeFromStack: chassis : " + chassis.toString() + " is not in a stack");
                throw new StackException("chassis : " + chassis.toString() + " is not in a stack");
            }
            if (stack == null) {
                stack = s;
            }
            else if (!stack.equals(s)) {
                log.error("removeFromStack: chassis in list are in multiple stacks");
                throw new StackException("chassis in list are in multiple stacks");
            }
            chassisList.add(chassis);
        }
        // all chassis checked and in the same stack: delete them
        vinny.whackAll(chassisList);
        // With an empty key list no stack is found, so nothing is relaid. Otherwise the remaining
        // chassis are closed up by updateStackAndItsItem.
        if (stack != null)
            updateStackAndItsItem(stack.getKey());
    }


    @Override
    public List<NamedKey> getStackContents(Key stackKey) {
        Keyed keyed = elementDesignerBean.findEntity(stackKey);
        // A key that is not a Stack yields null rather than an empty list.
        if (keyed instanceof Stack) {
            Stack s = (Stack) keyed;
            List<NamedKey> result = new ArrayList<NamedKey>();
            List<VfdItem> ItemsInStack = stackFacade.listAllItemInStack(s);
            for (VfdItem c : ItemsInStack) {
                // Every item in a stack is assumed to be a Chassis. Any other item makes this cast
                // fail.
                Chassis chassis = (Chassis) c;
                result.add(new NamedKey(chassis.getKey(), chassis.getName()));
            }
            return result;
        } else
            return null;
    }

    @Override
    public String getStackForEntity(Key entKey) {
        Keyed ent = pluginRegistry.findEntity(entKey);
        // Returns null when the entity is missing or is not a Chassis, and "" when it is a chassis
        // that sits in no stack.
        if (ent == null) {
            log.debug("getStackForEntity: no entity found");
            return null;
        }
        if (ent instanceof Chassis) {
            for (VfdItemPlacement p : ((Chassis) ent).getContainers()) {
                if (p.getContainer() instanceof Stack) {
                    Stack s = (Stack) p.getContainer();
                    return s.getName();
                }
            }
            return "";
        }
        return null;
    }

    @Override
    public List<String> getStacksForView(Key viewKey) {
        // The set keeps each stack once even if it is placed several times. Different stacks with
        // the same name still give repeated names.
        Set<Stack> stacks = new HashSet<Stack>();
        Keyed ent = pluginRegistry.findEntity(viewKey);
        if (ent == null) {
            log.debug("getStacksForView: no view entity found");
            return null;
        }

        if (ent instanceof Plan) {
            Plan plan = (Plan) ent;
            for (VfdItemPlacement placement : plan.getContent()) {
                VfdItem vfdItem = placement.getItem();
                if (vfdItem instanceof Stack) {
                    stacks.add((Stack) vfdItem);
                }
            }
        } else if (ent instanceof Rack) {
            Rack rack = (Rack) ent;
            for (VfdItemPlacement placement : rack.getContent()) {
                VfdItem vfdItem = placement.getItem();
                if (vfdItem instanceof Stack) {
                    stacks.add((Stack) vfdItem);
                }
            }
        } else if (ent instanceof Frame) {
            Frame frame = (Frame) ent;
            for (VfdItemPlacement placement : frame.getContent()) {
                VfdItem vfdItem = placement.getItem();
                if (vfdItem instanceof Stack) {
                    stacks.add((Stack) vfdItem);
                }
            }
        } else {
            log.warn("getStacksForView: unsupported view type: " + ent.getClass().getSimpleName());
            return null;
        }

        List<String> result = new ArrayList<String>(stacks.size());
        for (Stack s : stacks) {
            result.add(s.getName());
        }
        // Names are returned in alphanumeric order rather than in placement order.
        Collections.sort(result, new AlphaNumericComparator(false));
        return result;
    }

    @Override
    public List<VfdItem> findAllChassisInStack(Stack stack) {
        return stackFacade.listAllItemInStack(stack);
    }

    @Override
    public void updateStackAndItsItem(Key stackKey) {
        // A null key is ignored.
        if (stackKey == null)
            return;
        Stack stack = (Stack) vfdItemFacade.find(stackKey.getId());
        // This restacks the chassis in their current z order with no gaps, so each z is the sum of
        // the heights below it. For example, heights 2, 1 and 3 give z 0, 2 and 3, and the stack
        // becomes 6 high, with width and depth the largest of any chassis.
        List<StackPlacement> itemsInStack = stackFacade.listStackPlacementInStackOrderByZ(stack);
        double z = 0;
        for (int i = 0; i < itemsInStack.size(); i++) {
            itemsInStack.get(i).setZ(z);
            z = z + ((Chassis) itemsInStack.get(i).getItem()).getHeight();
        }

        double ht = 0;
        double depth = 0;
        double width = 0;
        for (StackPlacement chassisPlacement : itemsInStack) {
            Chassis c = (Chassis) chassisPlacement.getItem();
            ht = ht + c.getHeight();
            if (c.getWidth() > width) {
                width = c.getWidth();
            }
            if (c.getDepth() > depth) {
                depth = c.getDepth();
            }
        }
        stack.setHeight(ht);
        stack.setWidth(width);
        stack.setDepth(depth);
        stackFacade.edit(stack);
    }

    @Override
    public List<Point3d> generateVerRacewayPoly(Elevation startElev, Elevation endElev, Set<Elevation> elevSet) {
        List<Elevation> elevList = new ArrayList<Elevation>();
        ArrayList<Point3d> polygon = new ArrayList<Point3d>();
        for (Elevation elevation : elevSet) {
            elevList.add(elevation);
        }
        Collections.sort(elevList);

        // The default end is taken before the size check, so an empty set with a null end throws
        // IndexOutOfBoundsException.
        if (endElev == null) {
            endElev = elevList.get(elevList.size() - 1);
        }
        // Fewer than two elevations, or a start above the end, yields an empty polygon.
        if (elevList.size() < 2) {
            return polygon;
        }

        if (startElev.getZ() > endElev.getZ()) {
            return polygon;
        }

        boolean haveHitCurElev = false;
        // Points run from the start elevation through the end elevation in sorted order, with z
        // relative to the start. For example, a start at 10 and elevations 10, 20 and 30 give z 0,
        // 10 and 20.
        for (Elevation elevation : elevList) {
            if (startElev.getId() == elevation.getId()) {
                haveHitCurElev = true;
            }
            if (haveHitCurElev) {
                Point3d p = new Point3d();
                p.x = 0.0;
                p.y = 0.0;
                p.z = elevation.getZ() - startElev.getZ();
                polygon.add(p);
            }
            if (endElev.getId() == elevation.getId()) {
                break;
            }
        }
        return polygon;
    }


    @Override
    public List<Elevation> getAvailableElevations(Key verRacewayKey) {
        VfdItem vRaceway = vfdItemFacade.find(verRacewayKey.getId());
        if (!(vRaceway instanceof VerticalRaceway)) {
            return null;
        }

        //there really should be only one container; if there is 0, this would throw a exception.
        Plan plan = (Plan) vRaceway.getContainers().iterator().next().getContainer();
        Set<Elevation> elevations = plan.getElevations();
        List<Elevation> elevationList = new ArrayList<Elevation>();

        // The copy follows the plan's set iteration order and is not sorted. A key that is not a
        // VerticalRaceway yields null.
        for (Elevation elevation : elevations) {
            elevationList.add(elevation);
        }
        return elevationList;
    }

    @Override
    public void changeVerRacewaySize(Key key, Elevation startElev, Elevation endElev) {
        VerticalRaceway vRaceway = (VerticalRaceway) elementDesignerBean.findEntity(key);
        VfdItemLocation vRacewayPlacment = null;
        //there really should be only one container; if there is 0, this would throw a exception.
        Plan plan = (Plan) vRaceway.getContainers().iterator().next().getContainer();

        Set<VfdItemPlacement> planContents = plan.getContent();
        for (VfdItemPlacement p : planContents) {
            if (p.getItemId() == vRaceway.getId()) {
                vRacewayPlacment = (VfdItemLocation) p;
            }
        }

        double sZ = startElev.getZ();
        // The placement is moved to the start elevation because the polygon z values are measured
        // from it.
        vRacewayPlacment.getPosition().setZ(sZ);
        vRacewayPlacment.getPosition().getX();
        vRacewayPlacment.getPosition().getY();

        List<Point3d> polygon = generateVerRacewayPoly(startElev, endElev, plan.getElevations());

        vRaceway.setPolygon(polygon);

    }
}
