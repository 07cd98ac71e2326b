/*
 * Local EJB view of the vertical raceway facade: basic persistence, name and plan lookups, an
 * elevation-band search and a display string for a raceway's height range.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.facility.Plan;

import java.util.List;

import javax.ejb.Local;

@Local
public interface VerticalRacewayFacadeLocal extends EntityFacade {

    VerticalRaceway create();

    VerticalRaceway edit(VerticalRaceway item);

    VerticalRaceway find(Object id);

    List<VerticalRaceway> findAll();

    List<VerticalRaceway> findByName(String name, int maxItems,boolean ignoreCase);

    /**
     * The bounds are in metres and both are treated as inclusive, with a 1e-9 tolerance.
     */
    List<VerticalRaceway> findByPlanAndElevation(Plan plan, double elevationLowerBound, double elevationUpperBound);

    List<VerticalRaceway> findOnPlan(Plan plan, int maxItems);

    List<VerticalRaceway> findOnPlanByName(Plan plan, String name, int maxItems);

    /**
     * The first argument is ignored by the implementation; the result is in feet or metres per the
     * session's unit setting.
     */
    String formatRangeDescriptionProperty(String unusedVal,VerticalRaceway vRaceway);

}
