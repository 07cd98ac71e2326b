/*
 * Declares the local EJB contract for GlobalCoordinate entities: create, merge, id lookup,
 * listing, name search with a cap and a case option, and a capped listing of the coordinates on a
 * given Plan.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.facility.GlobalCoordinate;
import com.dalvevan.vfd.entity.facility.Plan;

import java.util.List;

import javax.ejb.Local;

@Local
public interface GlobalCoordinateFacadeLocal extends EntityFacade {
    public GlobalCoordinate create();

    public GlobalCoordinate edit(GlobalCoordinate item);

    public GlobalCoordinate find(Object id);

    public List<GlobalCoordinate> findAll();

    public List<GlobalCoordinate> findByName(String name, int maxItems, boolean ignoreCase);

    public List<GlobalCoordinate> findOnPlan(Plan plan, int maxItems);
}
