/*
 * Local EJB contract for Elevation persistence and name search, plus helpers that compute an
 * elevation's visible z range and find the elevation of a plan that contains a given z.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.facility.Plan;

import java.util.List;

import javax.ejb.Local;

@Local
public interface ElevationFacadeLocal extends KeyedFacade {

    Elevation create();

    Elevation edit(Elevation item);

    Elevation find(Object pkey);

    List<Elevation> findAll();

    List<Elevation> findByName(String name, int maxItems, boolean ignoreCase);
    
    /**
     * The implementation returns a two-element array, lower bound first, then upper bound.
     */
    double[] getViewRange(Elevation elevation);

    Elevation getElevationContainingZ(Plan plan, double z);
}
