/*
 * Local EJB view of the antenna facade, implemented by AntennaFacade. It offers the usual create,
 * find, merge and name queries, plan searches that fill up to maxItems from direct and nested
 * placements, and a lookup of the equipment mated on a given connector.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.model.Connector;

import java.util.List;

import javax.ejb.Local;

@Local
public interface AntennaFacadeLocal extends EntityFacade {

	public abstract Antenna create();

	public abstract Antenna find(Object id);

	public abstract List<Antenna> findAll();

	public abstract Antenna edit(Antenna item);

	public abstract List<Antenna> findByName(String name, int maxItems, boolean ignoreCase);

	public abstract List<Antenna> findNestedInPlanByName(Plan plan, String name, int maxItems);
	public abstract List<Antenna> findNestedInPlan(Plan plan, int maxItems);

	public abstract Equipment getConnectedEquipment(Equipment equipment, Connector connector);

}
