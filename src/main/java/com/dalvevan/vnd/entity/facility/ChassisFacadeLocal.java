/*
 * Local contract for chassis access. Methods that take maxItems treat zero or less as no cap, and
 * the bean returns list results sorted by the chassis natural ordering.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.model.StackModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ChassisFacadeLocal extends EntityFacade {
    Chassis create();
    Chassis edit(Chassis item);
    Chassis find(Object id);

    List<Chassis> findAll();

    List<Chassis> findByName(String name, int maxItems, boolean ignoreCase);

    List<Chassis> findOnPlan(Plan plan, int maxItems);

    List<Chassis> findOnBayline(Bayline bayline, int maxItems);

    /**
     * Returns chassis placed directly on the plan together with nested ones, merged and sorted,
     * with maxItems bounding the combined count.
     */
    List<Chassis> findNestedInPlan(Plan plan, int maxItems);

    List<Chassis> findOnRack(Rack rack, int maxItems);

    List<Chassis> findOnFrame(Frame frame, int maxItems);

    List<Chassis> findOnPlanByName(Plan plan, String name, int maxItems);

    List<Chassis> findOnBaylineByName(Bayline bayline, String name, int maxItems);

    List<Chassis> findNestedInPlanByName(Plan plan, String name, int maxItems);

    List<Chassis> findOnRackByName(Rack rack, String name, int maxItems);

    List<Chassis> findOnFrameByName(Frame frame, String name, int maxItems);

    /**
     * Both key lookups return null when no chassis matches, rather than throwing.
     */
    Chassis findByNcmDeviceKey(String ncmDeviceKey);

    Chassis findStackableByNcmElementKey(String ncmElementKey);

    List<Chassis> findByNameNStackType(String name, StackModel stackType, int maxItems, boolean ignoreCase);
}
