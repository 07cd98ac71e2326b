/*
 * Declares one preVisit/postVisit pair for each concrete node type of the facility containment
 * tree, thirty pairs in all: facility items such as plans, maps, baylines and regions, equipment
 * such as racks, cards and cables, and the placement and containment records that tie an item to
 * its container. The methods are overloads, so the pair that runs is chosen at compile time from
 * the argument's declared type, and the walk must hold each node as its concrete class. There are
 * no default methods: every implementer supplies all sixty, and a new node type needs a new pair
 * here and in every implementer.
 */
package com.dalvevan.vfd.entity.facility;

import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.SiteEntry;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.placement.BaylineLocation;
import com.dalvevan.vfd.entity.placement.CablePlacement;
import com.dalvevan.vfd.entity.placement.DevicePlacement;
import com.dalvevan.vfd.entity.placement.FramePlacement;
import com.dalvevan.vfd.entity.placement.MapLocation;
import com.dalvevan.vfd.entity.placement.RackPlacement;
import com.dalvevan.vfd.entity.placement.StackPlacement;
import com.dalvevan.vfd.entity.placement.VfdItemContainment;

/**
 * Visitor over the containment tree of the facility model, started by
 * {@link VfdItem#accept(IVfdContainerVisitor)}. For every item and every placement the walk calls
 * the matching preVisit, descends into the node's children only when preVisit returned true, and
 * then always calls the matching postVisit.
 */
public interface IVfdContainerVisitor {

    /**
     * Returning false is how a visitor prunes the walk. For example, a visitor that only collects
     * plans can return false here to skip everything on the plan. Its postVisit(Plan) still runs,
     * so work done there must not assume the children were seen.
     */
    boolean preVisit(Plan plan);

    void postVisit(Plan plan);

    boolean preVisit(FacilityMap map);

    void postVisit(FacilityMap map);

    boolean preVisit(ImageSymbol symbol);

    void postVisit(ImageSymbol symbol);

    boolean preVisit(Bayline bayline);

    void postVisit(Bayline bayline);

    boolean preVisit(Region region);

    void postVisit(Region region);

    boolean preVisit(RegistrationMark mark);

    void postVisit(RegistrationMark mark);

    boolean preVisit(GlobalCoordinate globalCoordinate);

    void postVisit(GlobalCoordinate globalCoordinate);

    boolean preVisit(Raceway raceway);

    void postVisit(Raceway raceway);

    boolean preVisit(VerticalRaceway vRaceway);

    void postVisit(VerticalRaceway vRaceway);

    boolean preVisit(Cable cable);

    void postVisit(Cable cable);

    boolean preVisit(Card card);

    void postVisit(Card card);

    boolean preVisit(Wallplate wallplate);

    void postVisit(Wallplate wallplate);

    boolean preVisit(PatchPanel patchPanel);

    void postVisit(PatchPanel patchPanel);

    boolean preVisit(Adapter adapter);

    void postVisit(Adapter adapter);

    boolean preVisit(Chassis chassis);

    void postVisit(Chassis chassis);

    boolean preVisit(Rack rack);

    void postVisit(Rack rack);

    boolean preVisit(Frame frame);

    void postVisit(Frame frame);

    boolean preVisit(SiteEntry siteEntry);

    void postVisit(SiteEntry siteEntry);

    boolean preVisit(Antenna antenna);

    void postVisit(Antenna antenna);

    boolean preVisit(Mast mast);

    void postVisit(Mast mast);

    boolean preVisit(Stack stack);

    void postVisit(Stack stack);

    /**
     * Placements are visited as nodes of their own, in addition to the items they place. Returning
     * false from one of these stops the walk at that placement, just as it does for an item.
     */
    boolean preVisit(VfdItemLocation instance);

    void postVisit(VfdItemLocation instance);

    /**
     * A bayline location records an item's x offset along its bayline, and Bayline's
     * listLocationsInOrder query sorts these locations by that x.
     */
    boolean preVisit(BaylineLocation baylineLocation);

    void postVisit(BaylineLocation baylineLocation);

    boolean preVisit(DevicePlacement devicePlacement);

    void postVisit(DevicePlacement devicePlacement);

    boolean preVisit(RackPlacement rackPlacement);

    void postVisit(RackPlacement rackPlacement);

    boolean preVisit(FramePlacement framePlacement);

    void postVisit(FramePlacement framePlacement);

    boolean preVisit(StackPlacement stackPlacement);

    void postVisit(StackPlacement stackPlacement);

    boolean preVisit(CablePlacement cablePlacement);

    void postVisit(CablePlacement cablePlacement);

    boolean preVisit(MapLocation mapLocation);

    void postVisit(MapLocation mapLocation);

    boolean preVisit(VfdItemContainment vfdItemContainment);

    void postVisit(VfdItemContainment vfdItemContainment);
}
