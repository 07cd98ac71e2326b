/*
 * Local EJB view of the Mast facade: the basic entity operations plus name and plan searches,
 * whose results come back sorted.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.facility.Plan;

import java.util.List;

import javax.ejb.Local;

@Local
public interface MastFacadeLocal extends EntityFacade {

	Mast create();
	Mast edit(Mast item);
	Mast find(Object id);
	List<Mast> findAll();

	/**
	 * A maxItems of zero or less returns every match.
	 */
	List<Mast> findByName(String name, int maxItems, boolean ignorecase);
	List<Mast> findOnPlanByName(Plan plan, String name, int maxItems);
	List<Mast> findOnPlan(Plan plan, int maxItems);
}
