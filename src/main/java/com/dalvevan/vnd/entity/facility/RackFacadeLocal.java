package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.placement.RackPlacement;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

import java.util.List;

import javax.ejb.Local;

/**
 * Local interface for interacting with a {@link Rack} entity
 */
@Local
public interface RackFacadeLocal extends EntityFacade {
    /**
     * Get a new empty rack ready to be used
     */
    Rack create();
    
    /**
     * Merges changes to the rack
     */
    Rack edit(Rack item);
    
    /**
     * Find the rack by its internal id
     */
    Rack find(Object id);
    
    /**
     * List the racks
     */
    List<Rack> findAll();
    
    /**
     * Find the racks by their name
     * @param name The name wanting to search for
     * @param maxItems The max number of racks to return. If <= 0, it will skip this
     * @param ignoreCase If this search is case insensitive
     */
    List<Rack> findByName(String name, int maxItems, boolean ignoreCase);
    
    /**
     * Calculates the amount of space taken up by the contents
     * as a fraction of the rack height
     * @param rack The rack to calculate from
     * @return The fraction of the rack height consumed
     */
    double rackUtilization(Rack rack);
    
    /**
     * Try to find the best fit spot to insert the item.
     * <br>Will go through the insertion positions of the rack and return the first
     * one that will fit, or -1 if there is none.
     * @param rack The rack to look through
     * @param item The item to check to see if there is room for
     * @param allowingAdjust Passed on to {@link #hasEnoughSpace(Rack, VfdItem, int, boolean)}
     */
    int findBestFitInsertPosition(Rack rack, VfdItem item, boolean allowingAdjust);
    
    /**
     * Finds the index position of the item in the rack
     * @param rack The rack to look through
     * @param item The item to look for
     */
    int findItemPosition(Rack rack, VfdItem item);
    
    /**
     * Find the closest position to a given z position
     * @param rack The rack to look through
     * @param z The vertical position to find the closest index to
     * @return The integer index
     */
    int findNearestInsertPosition(Rack rack, double z);
    
    /**
     * Find the item at a given position
     * @param rack The rack to look through
     * @param pos The int index to look for the item at
     * @return The item at the given position
     */
    VfdItem getItemAt(Rack rack, int pos);
    
    /**
     * Get the free space at an insertion position, bounded by the
     * neighbouring placements and rounded to mounting positions
     * @param rack The rack to look through
     * @param pos The insertion position
     * @return The bottom and top z of the free space
     */
    double[] getInsertionSpace(Rack rack, int pos);
    
    /**
     * Determines if there is space to insert the item into the
     * rack 
     * @param rack The rack to check
     * @param item The item to check for
     * @param pos The insertion position to check
     * @param allowingAdjust Not used by the current implementation
     * @return If there is enough space to insert
     */
    boolean hasEnoughSpace(Rack rack, VfdItem item, int pos, boolean allowingAdjust);
    
    /**
     * Inserts an item into the rack
     * @param rack The rack to insert into
     * @param item The item to insert
     * @param pos The insertion position; -1 falls back to the best fitting position
     * @param adjust Whether existing items may be moved to make room (not yet supported)
     * @return The new placement, or null if the item could not be inserted
     */
    VfdItemPlacement insertItem(Rack rack, VfdItem item, int pos, boolean adjust);
    
    /**
     * Inserts an item at the given position and vertical mount point into the rack
     * @param rack The rack to insert into
     * @param item The item to insert
     * @param pos The insertion position
     * @param z The vertical insert point
     * @param adjust Whether existing items may be moved to make room (not yet supported)
     * @return The new placement, or null if the item could not be inserted
     */
    VfdItemPlacement insertItem(Rack rack, VfdItem item, int pos, double z, boolean adjust);
    
    /**
     * lists all of the items in a rack, sorted
     * @param rack The rack to check
     * @return The list of all items in the rack
     */
    List<VfdItem> listItemsInOrder(Rack rack);
    
    /**
     * Removes any spaces in a rack
     * @param rack 
     */
    void removeExtraSpace(Rack rack);
    
    /**
     * Removes a given item from a rack
     * @param rack The rack to remove from
     * @param item The item to remove
     * @param adjust Whether the items above are moved down to fill the space
     */
    VfdItem removeItem(Rack rack, VfdItem item, boolean adjust);
    
    /**
     * Removes the item at a given index position
     * @param rack The rack to remove from
     * @param pos The int positon to remove
     * @param adjust Whether the items above are moved down to fill the space
     * @return The removed item, or null if there is none at the position
     */
    VfdItem removeItemAt(Rack rack, int pos, boolean adjust);
    
    /**
     * List all the rack placements in order
     * @param rack The rack to check
     * @return The list of rack placements
     */
    List<RackPlacement> listLocationsInOrder(Rack rack);
    
    /**
     * Find all racks located on a plan
     * @param plan The plan to check
     * @param maxItems The maximum number of racks to return (zero indicates no maximum)
     * @return The list of racks
     */
    List<Rack> findOnPlan(Plan plan, int maxItems);

    /**
     * Find all racks located on a bayline 
     * @param bayline The bayline to check
     * @param maxItems The maximum number of racks to return (zero indicates no maximum)
     * @return The list of racks
     */
    List<Rack> findOnBayline(Bayline bayline, int maxItems);

    /**
     * Find all racks within a plan (located directly on the plan and nested within it)
     * @param plan The plan to check
     * @param maxItems The maximum number of racks to return (zero indicates no maximum)
     * @return The list of racks
     */
    List<Rack> findNestedInPlan(Plan plan, int maxItems);

    /**
     * Find all racks on a plan with a given name
     * @param plan The plan to check
     * @param name The name of the racks to look for
     * @param maxItems The maximum number of racks to return (zero indicates no maximum)
     * @return The list of racks
     */
    List<Rack> findOnPlanByName(Plan plan, String name, int maxItems);

    /**
     * Find all racks on a bayline with a given name
     * @param bayline The bayline to check
     * @param name The name of the racks to look for
     * @param maxItems The maximum number of racks to return (zero indicates no maximum)
     * @return The list of racks
     */
    List<Rack> findOnBaylineByName(Bayline bayline, String name, int maxItems);

    /**
     * Find all racks within a plan (located directly on the plan and nested within it)
     * with a given name
     * @param plan The plan to check
     * @param name The name of the racks to look for
     * @param maxItems The maximum number of racks to return (zero indicates no maximum)
     * @return The list of racks
     */
    List<Rack> findNestedInPlanByName(Plan plan, String name, int maxItems);

    /**
     * Produces the contents of the rack as a tooltip for the rack.  Direct method for UI tooltip display
     * 
     * @param unusedVal -- the value is ignored.  it is a throwaway for the VFD model
     * @param rack -- the rack that will have its contents included in a tooltip
     * @return an HTML table listing the name and type of the chassis and patch panels in the rack
     */
    public String formatSpaceUtilizationSummaryProperty(String unusedVal, Rack rack);
    
    
    /**
     * Determines whether the specified item would fit into the specified rack at its current 
     * position, but would neglect the height, width, and depth of the item and instead use the 
     * specified dimensions. This is useful if a change of dimensions for a model needs to be tested.
     *      
     * @param rack the rack
     * @param item the item to be tested The item must be in the rack
     * @param newHeight the value to override the current item height
     * @param newWidth the value to override the current item width
     * @param newDepth the value to override the current item depth
     * @param pos not used by the current implementation
     * @param allowingAdjust not used by the current implementation
     * @return true if the space above the item's placement is at least the new height
     */
    boolean hasEnoughSpaceNeglectCurItem(Rack rack, VfdItem item, double newHeight,
            double newWidth, double newDepth, int pos, boolean allowingAdjust);

    
}
