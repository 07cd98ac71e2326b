/*
 * Local EJB view of the region facade used by other beans. It adds plan-scoped and
 * elevation-scoped lookups, plus the region-to-items map, to the EntityFacade contract.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.VfdItem;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface RegionFacadeLocal extends EntityFacade {

    Region create();

    Region edit(Region item);

    Region find(Object id);
    
    List<Region> findAll();

    /**
     * A maxItems of zero or less returns every match.
     */
    List<Region> findByName(String name, int maxItems, boolean ignoreCase);

    /**
     * Bounds are inclusive, with a tolerance of 1e-9 on each side in the implementation.
     */
    List<Region> findByPlanAndElevation(Plan plan, double elevationLowerBound, double elevationUpperBound);

    /**
     * Maps each region in the band to the set of plan items computed as contained in it.
     */
    public Map<Region, Set<VfdItem>> getRegionTree(Plan plan, double elevationLowerBound, double elevationUpperBound);

    List<Region> findOnPlan(Plan plan, int maxItems);

    List<Region> findOnPlanByName(Plan plan, String name, int maxItems);
        
}
