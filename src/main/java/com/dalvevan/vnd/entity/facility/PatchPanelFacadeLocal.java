package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.facility.Bayline;
import com.dalvevan.vfd.entity.facility.Plan;

import java.util.List;

import javax.ejb.Local;

/**
 * Local view of PatchPanel persistence. Wherever maxItems is taken, zero or less means no limit,
 * and returned lists follow PatchPanel's natural order. The Nested methods merge direct and nested
 * results, capped together at maxItems.
 */
@Local
public interface PatchPanelFacadeLocal extends EntityFacade {

    /** Create new attached instance with default values. */
    PatchPanel create();

    /** Save f to the database; f must exist in the database. */
    PatchPanel edit(PatchPanel f);

    /**
     * Locate instance by primary key.
     *
     * @param id corresponds to patchPanel.id
     */
    PatchPanel find(Object id);

    /** Locate all - note that some tables may be too large for this method. */
    List<PatchPanel> findAll();

    /**
     * Retrieve zero or more patchPanels that match a name.
     *
     * @param maxFromExact if not zero, the maximum number of matches to return
     *                     from exact search
     * @param ignoreCase   whether to ignore case when searching by name
     */
    List<PatchPanel> findByName (String name, int maxFromExact, boolean ignoreCase);
    
    /** Retrieve all patch panels placed on a Plan */
    List<PatchPanel> findOnPlan(Plan plan, int maxItems);

    /** Retrieve all patch panels placed on a Bayline */
    List<PatchPanel> findOnBayline(Bayline bayline, int maxItems);

    /** Retrieve all patch panels placed on a Plan or
     * its Containers, recursively. */
    List<PatchPanel> findNestedInPlan(Plan plan, int maxItems);

    /** Return all patchPanels mounted on a rack */
    List<PatchPanel> findOnRack(Rack rack, int maxItems);

    /** Return all patchPanels mounted in a frame */
    List<PatchPanel> findOnFrame(Frame frame, int maxItems);
    
    /** Retrieve all patch panels placed on a Plan, and
     * containing the supplied string 
     */
    List<PatchPanel> findOnPlanByName(Plan plan, String string, int maxItems);

    /** Retrieve all patch panels on a bayline, that contain 
     * the supplied string
     */
    List<PatchPanel> findOnBaylineByName(Bayline bayline, String string, int maxItems);

    /** Retrieve all patch panels nested in a plan that 
     * contain the supplied string
     */
    List<PatchPanel> findNestedInPlanByName(Plan plan, String string, int maxItems);

    /** Return all patchPanels mounted on a rack, and containing the
     * supplied string
     */
    List<PatchPanel> findOnRackByName(Rack rack, String string, int maxItems);

    /** Return all patchPanels mounted in a frame, and containing
     * the supplied string
     */
    List<PatchPanel> findOnFrameByName(Frame frame, String string, int maxItems);
}
