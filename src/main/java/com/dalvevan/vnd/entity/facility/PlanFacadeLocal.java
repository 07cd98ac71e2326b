package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.List;

import javax.ejb.Local;

@Local
public interface PlanFacadeLocal extends EntityFacade {

    /** Create new attached instance with default values. */
    Plan create();

    /** Save plan to the database; plan must exist in database. */
    Plan edit(Plan plan);

	/**
     * Locate instance by primary key.
     *
     * @param id corresponds to plan.id 
     */
    Plan find(Object id);

    /** Locate all - note that some tables may be too large for this method. */
    List<Plan> findAll();

    /**
     * Plans matched by the getAllUnplaced named query, sorted.
     */
    List<Plan> findAllUnplaced(); 

	/**
     * Retrieve zero or more beans that match a name.
     *
     * @param maxItems     if not zero, the maximum number of matches to return
     * @param ignoreCase   whether to ignore case when searching by name
     */
    List<Plan> findByName (String name, int maxItems, boolean ignoreCase);

	/**
	 * Plans on the given map, sorted; maxItems of zero or less means no limit.
	 */
	List<Plan> findOnMap(FacilityMap map, int maxItems);
	
	/**
	 * Like findOnMap, further filtered by name through the IC named query.
	 */
	List<Plan> findOnMapByName(FacilityMap map, String name, int maxItems);

	/**
	 * Chooses the cascade behavior for doomedPlacement; PlanFacade always returns NULLIFY.
	 */
	SpecialTriggerResult reverseCascadeOnItemPlacement(
			DeletionPlanContext context, VfdItem member,
			VfdItemPlacement doomedPlacement);


}
