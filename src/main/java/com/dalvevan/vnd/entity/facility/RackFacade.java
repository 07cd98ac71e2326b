package com.dalvevan.vnd.entity.facility;

import com.google.inject.Inject;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.placement.RackPlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.VinnyLocal;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;

import java.util.Collections;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Stateless facade for racks. Vertical positions are in meters, snapped to a grid of rack units
 * (U) that starts at z = 0.
 */
@Stateless
public class RackFacade implements RackFacadeLocal {
    /**
     * height of a rack unit (U) in meters
     */
    private static final double RACK_UNIT_TO_METER = 0.04445;

    private static final Logger log = Logger.getLogger(RackFacade.class);

    @PersistenceContext @Inject
    private EntityManager em;
    @EJB @Inject
    private RackPlacementFacadeLocal rackPlacementFacade;
    @EJB @Inject
    private VfdItemFacadeLocal vfdItemFacade;
    @EJB @Inject
    private VinnyLocal vinny;
    @EJB
    private LifeCycleStateFacadeLocal lifeCycleStateFacade;
    
    @Override
    public Rack create() {
        Rack rack= new Rack();
        // The lifecycle state is set before persist, so a stored rack never lacks one.
        rack.setLifeCycleState(lifeCycleStateFacade.findSketchState());
        em.persist(rack);
        return rack;
    }

    @Override
    public Rack find(Object id) {
        return em.find(Rack.class, id);
    }

    @Override
    public List<Rack> findAll() {
        Query qry= em.createNamedQuery("Rack.getAll");
        List<Rack> racks= qry.getResultList();
        // Racks come back in their natural order, whatever order the named query returns.
        Collections.sort(racks);
        return racks;
    }

    @Override
    public Rack edit(Rack item) {
        return em.merge(item);
    }

    @Override
    public List<Rack> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q= em.createNamedQuery("Rack.findByNameIgnoreCase");
        }
        else {
            q= em.createNamedQuery("Rack.findByName");
        }
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<Rack> racks= q.getResultList();
        Collections.sort(racks);
        return racks;
    }

    @Override
    public double rackUtilization(Rack rack) {
        double totalContentHeight= 0;

        for (VfdItemPlacement itemPlacement : rack.getContent()) {
            VfdItem item= itemPlacement.getItem();
            if (item instanceof IVolumetric) {
                totalContentHeight+= ((IVolumetric)item).getHeight();
            }
        }
        // The 0.001 tolerance stops floating-point sums that only just exceed the height from
        // logging a warning.
        if (totalContentHeight > rack.getHeight() + 0.001) {
            log.warn(String.format("RackUtilization: rack %s is over filled - rack height = %f, total content height = %f",
                    rack.getName(), rack.getHeight(), totalContentHeight));
        }
        // A rack of zero height gives infinity or NaN, because this is plain double division.
        return totalContentHeight / rack.getHeight();
    }

    @Override
    public int findBestFitInsertPosition(Rack rack, VfdItem item, boolean allowingAdjust) {
        List<RackPlacement> locs= listLocationsInOrder(rack);
        // Go through each position and find the first one that fits
        for (int pos= 0; pos <= locs.size(); pos++) {
            if (hasEnoughSpace(rack, item, pos, allowingAdjust)) {
                return pos;
            }
        }
        // The allowingAdjust flag only reaches hasEnoughSpace, which ignores it.
        return -1;  // no space
    }

    @Override
    public int findItemPosition(Rack rack, VfdItem item) {
        // The index is in placement order, the order removeItemAt indexes.
        List<RackPlacement> locs= listLocationsInOrder(rack);
        for (int i= 0; i < locs.size(); i++) {
            if (locs.get(i).getItem().equals(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int findNearestInsertPosition(Rack rack, double z) {
        double zSelected= z;
        int pos= 0;
        for (RackPlacement loc : listLocationsInOrder(rack)) {
            VfdItem item= loc.getItem();
            double height= getItemHeight(item);
            // A click below an item's midpoint inserts before that item. For an item at z = 0 with
            // height 0.0889, the center is 0.04445, so z = 0.03 gives 0 and z = 0.05 gives 1. This
            // assumes placements come back in ascending z.
            double zCenter= loc.getZ() + (height / 2);
            if (zSelected < zCenter) {
                // insert position determined
                break;
            }
            pos++;
        }
        // If z is above every center, the result is the list size, which means appending at the
        // top.
        return pos;
    }
    
    private int normalizePositionArgument(int pos, int size) {
        // allow pos to be negative to indicate from the last item position
        if (pos<0) {
            // With size 5, pos -1 becomes 4. A pos below -size stays negative.
            pos= size + pos;  // count from end
        }
        // allow pos to be size()+1 to indicate appending to the end
        if (pos>size) {
            pos= size;
        }
        return pos;
    }
    
    @Override
    public VfdItem getItemAt(Rack rack, int pos) {
        List<VfdItem> list= listItemsInOrder(rack);
        pos= normalizePositionArgument(pos, list.size());
        return list.get(pos);
    }
    
    @Override
    public boolean hasEnoughSpace(Rack rack, VfdItem item, int pos, boolean allowingAdjust) {
        double slack= slackAt(rack, item, pos);
        // An exact fit (slack 0) counts as enough space.
        return (slack >= 0);
    }

    /** 
     * same as hasEnoughSpace just there is a change to ignore the current height of
     * the item
     */
    @Override
    public boolean hasEnoughSpaceNeglectCurItem(Rack rack, VfdItem item, double newHeight, double newWidth, double newDepth, int pos, boolean allowingAdjust) {
        // the space is measured from the item's current placement up to the next placement (or the rack top)
        List<RackPlacement> list= listLocationsInOrder(rack);
        
        // The item is matched by compareTo, not equals. If nothing matches, i ends at the list
        // size and list.get(i) throws.
        int i = 0;
        for(RackPlacement rackPlacement : list) {
            if (rackPlacement.getItem().compareTo(item) == 0)  break;
            i++;
        }

        // The lower bound is the item's own z, not the top of the item below. The upper bound is
        // the next placement's z, or the rack height for the topmost item.
        double[] zs= {
                roundUpToMountingPosition(list.get(i).getZ()),
                roundDownToMountingPosition(i == list.size()-1 ? rack.getHeight() : list.get(i + 1).getZ()) 
            };  
        double requiredHeight= newHeight;
        double slack= zs[1]-zs[0] - requiredHeight;
        if (slack >= 0) return true;
        return false;
                
    }
    
    @Override
    public double[] getInsertionSpace(Rack rack, int pos) {
        List<RackPlacement> list= listLocationsInOrder(rack);
        // Passing size + 1 lets pos -1 mean the gap above the last placement. With 3 placements,
        // -1 becomes 3.
        pos= normalizePositionArgument(pos, list.size()+1);
        int pos1= pos-1;
        RackPlacement prev= (pos1 >= 0 && pos1 < list.size()) ? list.get(pos1) : null;
        RackPlacement next= (pos >= 0 && pos < list.size()) ? list.get(pos) : null;
        // The gap runs from the top of the item below, rounded up, to the bottom of the item
        // above, rounded down. An empty rack gives [0, rack height floored to whole U]. For
        // example, a previous item at z = 0 with height 0.05 gives a lower bound of 2 U = 0.0889.
        return new double[] 
            { roundUpToMountingPosition(prev != null ? prev.getZ() + getItemHeight(prev.getItem()) : 0),
              roundDownToMountingPosition(next != null ? next.getZ() : rack.getHeight()) };
    }

    /**
     * Determines whether the specified item would fit into the specified rack at the specified 
     * insertion position, without affecting any existing content item.
     * @param rack the rack
     * @param itemToInsert the item to be tested for insertion
     * @param pos the insertion position at which the item is tested 
     * @return the space found minus the height of the item; positive value means
     *         the item fits, negative means the item does not fit.  
     *         the value can be interpretted in either the unit of measurement of 
     *         the item's dimensions or the rack's dimensions.  they should be the
     *         same (meters or inches, etc.).  magnitude of the return value may be used as the free space 
     *         (positive) or the shortage of space (negative).   
     */
    double slackAt(Rack rack, VfdItem itemToInsert, int pos) {
        double[] zs= getInsertionSpace(rack, pos);
        double requiredHeight= getItemHeight(itemToInsert);
        return zs[1]-zs[0] - requiredHeight;
    }

    double getItemHeight(VfdItem item) {
        // Non-volumetric items take up no height and never reduce the free space.
        double height= 0.0;  // virtually no item height
        if (item instanceof IVolumetric) {
            height= ((IVolumetric)item).getHeight();
        }
        return height;
    }
    
    double roundUpToMountingPosition(double z) {
        final double mountPointBase= 0.0;
        final double mountPointSpacing= RACK_UNIT_TO_METER;
        // This is a ceiling that treats anything within 0.001 U above a mount point as lying on
        // it. For example, 0.0889 m (2.000 U) stays 2 U, while 0.09 m (2.025 U) becomes 3 U =
        // 0.13335 m. The int cast truncates toward zero.
        int pos= (int)((z - mountPointBase) / mountPointSpacing + 0.999);
        return mountPointBase + pos * mountPointSpacing;
    }

    double roundDownToMountingPosition(double z) {
        final double mountPointBase= 0.0;
        final double mountPointSpacing= RACK_UNIT_TO_METER;
        // Adding 0.001 U stops floating-point error (1.99999 U) from truncating down to the mount
        // point below.
        int pos= (int)((z - mountPointBase) / mountPointSpacing + 0.001);
        return mountPointBase + pos * mountPointSpacing;
    }
    
    @Override
    public VfdItemPlacement insertItem(Rack rack, VfdItem item, int pos, boolean adjust) {
        // The best-fit fallback is computed only when pos is -1, the default "top" request.
        int pos2= (pos == -1) ? findBestFitInsertPosition(rack, item, false) : -1;
        if (hasEnoughSpace(rack, item, pos, false)) {
            // sufficient space for the item stay at the specified pos
            vfdItemFacade.removeAllContainerPlacements(item);
            double[] zs= getInsertionSpace(rack, pos);
            // The item is mounted at the bottom of the gap.
            return rackPlacementFacade.create().with(zs[0]).with(item, rack);
        }
        else if (pos == -1 && pos2 >= 0) {
            // sufficient space for the item not until starting past specified pos. Attempt the alternate location
            vfdItemFacade.removeAllContainerPlacements(item);
            double[] zs= getInsertionSpace(rack, pos2);
            return rackPlacementFacade.create().with(zs[0]).with(item, rack);
        }
        else if (adjust && hasEnoughSpace(rack, item, pos, true)) {
            // TODO: there is enough space if nearby units are moved apart.
            // TODO: handle adjust - find a slot for this item close enough and move one or more items to make space
            return null;  // place-holder
        }
        else {
            // not enough space to add the item to the rack.
            return null;
        }
    }

    @Override
    public VfdItemPlacement insertItem(Rack rack, VfdItem item, int pos, double z, boolean adjust) {
        if (hasEnoughSpace(rack, item, pos, false)) {
            // sufficient space for the item at the specified position, adjust position request if necessary
            double[] zs= getInsertionSpace(rack, pos);
            // The requested z is snapped down, pulled down if the top would reach the gap top,
            // then raised to the gap bottom. The last check wins. For example, with gap [0.0889,
            // 0.4445], h = 0.0889 and z = 0.42, the result is z = 0.3556 (8 U).
            z= roundDownToMountingPosition(z);
            double h= getItemHeight(item);
            if (z + h >= zs[1]) {
                z= roundDownToMountingPosition(zs[1] - h);
            }
            if (z < zs[0]) {
                z= zs[0];
            }
            vfdItemFacade.removeAllContainerPlacements(item);
            return rackPlacementFacade.create().with(z).with(item, rack);
        }
        else if (adjust && hasEnoughSpace(rack, item, pos, true)) {
            // TODO: there is enough space if nearby units are moved apart.
            // TODO: handle adjust - find a slot for this item close enough and move one or more items to make space
            return null;  // place-holder
        }
        else {
            // not enough space to add the item to the rack.
            return null;
        }
    }

    @Override
    public List<VfdItem> listItemsInOrder(Rack rack) {
        Query qry= em.createNamedQuery("Rack.listItemsInOrder");
        qry.setParameter("rack", rack);
        List<VfdItem> list= qry.getResultList();
        // Items are sorted by their natural order, not by placement z.
        Collections.sort(list);
        return list;
    }

    @Override
    public List<RackPlacement> listLocationsInOrder(Rack rack) {
        Query qry= em.createNamedQuery("Rack.listLocationsInOrder");
        qry.setParameter("rack", rack);
        // This list is not re-sorted, so every position index in this class follows the named
        // query's order.
        return qry.getResultList();
    }
    
    @Override
    public void removeExtraSpace(Rack rack) {
        List<RackPlacement> list= listLocationsInOrder(rack);
        double z= 0;
        // Items are restacked from z = 0 with no gaps and no snapping to mount points. The new z
        // values are only written back if the placements are managed.
        for (RackPlacement loc : list) {
            loc.setZ(z);
            double height= getItemHeight(loc.getItem());
            z+= height;
        }
    }

    @Override
    public VfdItem removeItem(Rack rack, VfdItem item, boolean adjust) {
        int pos= findItemPosition(rack, item);
        return (pos < 0) ? null : removeItemAt(rack, pos, adjust);
    }

    @Override
    public VfdItem removeItemAt(Rack rack, int pos, boolean adjust) {
        List<RackPlacement> list= listLocationsInOrder(rack);
        pos= normalizePositionArgument(pos, list.size());
        // A position past the end (the clamped "append" value) returns null instead of throwing.
        if (pos >= list.size()) {
            return null;
        }
        // remove the item from content link table
        RackPlacement loc= list.get(pos);
        // move all items above the removed item down to fill the space
        if (adjust) {
            double zBottom= loc.getZ();
            double zTop= loc.getZ() + getItemHeight(loc.getItem());
            // adjust below mounting point
            double dz= -(roundUpToMountingPosition(zTop) - roundDownToMountingPosition(zBottom));
            for (int i= pos+1; i < list.size(); i++) {
                RackPlacement movingLoc= list.get(i);  // pull this item down
                movingLoc.setZ(movingLoc.getZ()+dz);
            }
        }
        VfdItem removed= loc.getItem(); 
        vinny.whack(loc);
        return removed;
    }

    @Override
    public List<Rack> findOnPlan(Plan plan, int maxItems) {
        Query qry= em.createNamedQuery("Rack.findOnPlan");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        List<Rack> racks= qry.getResultList();
        Collections.sort(racks);
        return racks;
    }

    @Override
    public List<Rack> findOnBayline(Bayline bayline, int maxItems) {
        Query qry= em.createNamedQuery("Rack.findOnBayline");
        qry.setParameter("bayline", bayline);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        List<Rack> racks= qry.getResultList();
        Collections.sort(racks);
        return racks;
    }

    @Override
    public List<Rack> findNestedInPlan(Plan plan, int maxItems) {
        Query qry= em.createNamedQuery("Rack.findOnPlan");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        // maxItems limits only the direct query. Nested racks are added without a limit, so the
        // result may exceed maxItems.
        List<Rack> racks= qry.getResultList();
        
        qry= em.createNamedQuery("Rack.findNestedInPlan");
        qry.setParameter("plan", plan);
        racks.addAll(qry.getResultList());
        Collections.sort(racks);
        return racks;
    }

    @Override
    public List<Rack> findOnPlanByName(Plan plan, String name, int maxItems) {
        Query qry= em.createNamedQuery("Rack.findOnPlanByNameIC");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List<Rack> racks= qry.getResultList();
        Collections.sort(racks);
        return racks;
    }

    @Override
    public List<Rack> findOnBaylineByName(Bayline bayline, String name, int maxItems) {
        Query qry= em.createNamedQuery("Rack.findOnBaylineByNameIC");
        qry.setParameter("bayline", bayline);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List<Rack> racks= qry.getResultList();
        Collections.sort(racks);
        return racks;
    }

    @Override
    public List<Rack> findNestedInPlanByName(Plan plan, String name, int maxItems) {
        Query qry= em.createNamedQuery("Rack.findOnPlanByNameIC");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List<Rack> racks= qry.getResultList();
        // Once the direct query fills the limit, the nested query is skipped. Otherwise it is
        // capped at the remaining count.
        if (maxItems > 0 && racks.size()>= maxItems) {
            Collections.sort(racks);
            return racks;  // return that maxItems has been reached
        }
        qry= em.createNamedQuery("Rack.findNestedInPlanByNameIC");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems-racks.size());
        }
        qry.setParameter("name", name);
        racks.addAll(qry.getResultList());
        Collections.sort(racks);
        return racks;
    }
    
    @Override
    public String formatSpaceUtilizationSummaryProperty(String unusedVal, Rack rack) {
    
        // The first argument is ignored. Rows are written only for Chassis and PatchPanel content.
        log.debug("inside formatspaceutilizationsummaryproperty");

        StringBuffer spaceTable = new StringBuffer();
        spaceTable.append("Space Information \n");
        spaceTable.append(getMainTableHead());
        spaceTable.append(addSpaceContentTooltipColumn("left"));
        spaceTable.append(getSpaceTableHead());

        List<VfdItem> items= listItemsInOrder(rack);
        
        int id = 0;
        for (VfdItem item : items) {
            if (item instanceof Chassis) {
                spaceTable.append(formatSpaceTableRow(item.getName(), "Chassis", item.getKey().toString(), id));
            } else if (item instanceof PatchPanel) {
                spaceTable.append(formatSpaceTableRow(item.getName(), "PatchPanel", item.getKey().toString(), id));
            }
            // The counter advances for skipped items too, so it stays equal to the item's index in
            // the sorted list.
            id++;
        }
        
        spaceTable.append(getSpaceTableFooter());
        spaceTable.append(addSpaceContentTooltipColumn("right"));
        spaceTable.append(getMainTableFooter());
                
        return spaceTable.toString();
    }

    private String getMainTableHead() {
        return "<table style=\"border:0px;border-collapse: collapse;margin:0px;border-spacing:0px\"><tr>";
    }
    
    private String getMainTableFooter() {
        return "</tr></table>";
    }

    private String getSpaceTableHead() {
        return "<td><table id='vmx_tttbl'><thead><tr><th id='vmx_indicatorColumn' class='hide_ttcolumn'>indicator</th><th>Name</th><th>Type</th></tr></thead><tbody>";
    }
    
    private String getSpaceTableFooter() {
        return "</tbody></table></td>";
    }

    private String formatSpaceTableRow(String name, String type, String key, int id) {
        String row = "<tr style='cursor:pointer;' id='" + key + "' symbol='" + type + "' class='vis-has-tooltip' onmousedown=\"notifyGraph('drillInto','" + key + "');\" >";
        row = row + "<td id='vmx_indicator_"+ key + "' class='hide_ttcell' style=\"white-space:nowrap;\">" + key + "</td>"; 
        row = row + "<td style=\"white-space:nowrap;\">" + escapeHtml(name) + "</td>";
        row = row + "<td style=\"white-space:nowrap;\">" + type + "</td>";
        row = row + "</tr>";
        return row;
    }

    // item names are user data and must not be interpreted as markup
    private String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // The & is replaced first so that the entities added afterwards are not escaped a second
        // time. A null name makes the row contain the text "null".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private String addSpaceContentTooltipColumn(String side) {
        StringBuffer sb = new StringBuffer();
        sb.append("<td style=\"vertical-align:top;border:0px\">");
        // Each side gets its own element id, vmxtt_left or vmxtt_right.
        sb.append("<div id='vmxtt_" + side + "' class='hide_ttblock vmxTooltip' style='position:absolute;'>Loading...");
        sb.append("</div></td>");
        return sb.toString();
    }

}
