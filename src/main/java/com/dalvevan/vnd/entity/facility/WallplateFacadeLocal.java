/*
 * Local EJB contract for wallplates: typed create, edit and find, lists of all, by name, on a plan
 * or on a plan by name, plus the connectors of one face.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.model.Connector;

import java.util.List;

import javax.ejb.Local;

@Local
public interface WallplateFacadeLocal extends EntityFacade {

	public Wallplate create();

	public Wallplate edit(Wallplate item);

	public Wallplate find(Object id);

	List<Wallplate> findAll();

	public List<Wallplate> findByName(String name, int maxItems, boolean ignoreCase);

	List<Wallplate> findOnPlan(Plan plan, int maxItems);

	List<Wallplate> findOnPlanByName(Plan plan, String name, int maxItems);

	/**
	 * Connectors come back column by column over the model's row and column grid.
	 */
	List<Connector> getConnectors(Wallplate wp, Face face);

}
