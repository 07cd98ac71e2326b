package com.dalvevan.vfd.polygon;

import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;

import java.util.Set;

import javax.ejb.Local;

/**
 *	Hit testing of items within a plan
 *
 */
@Local
public interface HitTest {
	
	/**
	 * 	Return the top-level object inside a Plan, Rack or Frame given a hit test point
	 * @param plan the plan to search
	 * @param x0 test point
	 * @param y0 test point
	 * @param x1 test region
	 * @param y1 test region
	 * @return the top-level object (plan, rack or frame)
	 */
	public VfdItem hitTestPlan(Plan plan, double x0, double y0, double x1, double y1);
	
	/**
	 * 	Return an equipment given a hit test point
	 */
	public Equipment hitTestPlanForEquipment(Plan plan, double x0, double y0, double x1, double y1);
	
	
	/**
	 * 	Return a bayline given a hit test point
	 */
	public Bayline hitTestPlanForBaylines(Plan plan, double x0, double y0, double x1, double y1);
	
	/**
	 * 	Return a region given a hit test point
	 */
	public Region hitTestPlanForRegions(Plan plan, double x0, double y0, double x1, double y1);
	
	

	/**
	 * 	Return a Raceway object to confirm the legality of a move
	 * @param plan is the plan to search
	 * @param elevationLowerBound the lowest elevation to consider
	 * @param elevationUpperBound the highest elevation to consider
	 * @param x point
	 * @param y point
	 * @return a raceway containing (x,y)
	 */
	public Raceway hitTestPlanForRaceways(Plan plan, double elevationLowerBound, double elevationUpperBound, double x, double y);

	/**
	 * 	Find the outline for the parent plan
	 * @param item holding the outline
	 * @param plan holding the item
	 * @return an array (x(0), y(0), x(1), ...) of outline coordinates in plan coordinates
	 */
	public double[] getOutlineInPlan(VfdItem item, Plan plan);
	
	/**
	 *
	 * @param plan is the plan to search
	 * @param x0 first point of test
	 * @param y0 first point of test
	 * @param x1 second point of test
	 * @param y1 second point of test
	 */
	public Equipment hitTestPlanForRack(Plan plan, double x0, double y0, double x1, double y1);

	
	/**
	 * 
	 * @param plan is the plan to search
	 * @param x0 first point of test
	 * @param y0 first point of test
	 * @param x1 second point of test
	 * @param y1 second point of test
	 */
	public Equipment hitTestPlanForFrame(Plan plan, double x0, double y0, double x1, double y1);
	
	/**
	 * 	Return the top-level object inside a Plan, Rack or Frame given a hit test point
	 * @param plan the plan to search
	 * @param x0 test point
	 * @param y0 test point
	 * @param x1 test region
	 * @param y1 test region
	 * @param excluded a list of classes to exclude in the hit test
	 * @return the top-level object (plan, rack or frame)
	 */
	public VfdContainer hitTestPlan(Plan plan, double x0, double y0, double x1, double y1, Set<Class> excluded);

}
