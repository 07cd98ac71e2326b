package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.facility.Plan;

import java.util.List;

import javax.ejb.Local;

@Local
public interface RacewayFacadeLocal extends EntityFacade {

	public Raceway create();

	public Raceway edit(Raceway item);

	public Raceway find(Object id);

	public List<Raceway> findAll();

	/**
	 * A maxItems of zero or less means no limit. The results come back sorted.
	 */
	public List<Raceway> findByName(String name, int maxItems, boolean ignoreCase);

  /**
   * Filters the plan's placements by z in [lower, upper), with each bound widened by 1e-9, so a
   * raceway on a shared boundary can match two adjacent ranges.
   */
  public List<Raceway> findByPlanAndElevation(
              Plan plan, double elevationLowerBound, double elevationUpperBound);

  /**
	 * Query for raceways on a plan
	 * 
	 * @param plan
	 * @param maxItems
	 * @return List of raceways on the plan
	 */
	public List<Raceway> findOnPlan(Plan plan, int maxItems);

	/**
	 * Query for raceways on a plan searching by name
	 * 
	 * @param plan
	 * @param name
	 * @param maxItems
	 * @return List of raceways on the plan
	 */
	public List<Raceway> findOnPlanByName(Plan plan, String name, int maxItems);
}
