/*
 * Local EJB view of the adapter facade, extending EntityFacade and implemented by AdapterFacade.
 * It covers create, find, merge and name- or plan-based queries, where a maxItems of zero or less
 * means no limit.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.facility.Plan;

import java.util.List;

import javax.ejb.Local;

@Local
public interface AdapterFacadeLocal extends EntityFacade {

	public abstract Adapter create();

	public abstract Adapter find(Object id);

	public abstract List<Adapter> findAll();

	public abstract Adapter edit(Adapter item);

	public abstract List<Adapter> findByName(String name, int maxItems, boolean ignoreCase);

	public abstract List<Adapter> findOnPlan(Plan plan, int maxItems);

	public abstract List<Adapter> findOnPlanByName(Plan plan, String name, int maxItems);

}
