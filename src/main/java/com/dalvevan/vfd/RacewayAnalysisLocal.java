package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.facility.IRaceway;

import java.util.Set;

import javax.ejb.Local;
import javax.vecmath.Point3d;

/**
 * Interface for cable utilization calculations in raceways.
 */
@Local
public interface RacewayAnalysisLocal {

    /**
     * Get the analysis results for the cables in the raceway at a particular point.
     *
     * @param raceway the facility raceway to query
     * @param point the point to query in the raceway
     * @return results for the particular point
     */
    RacewayAnalysis.RacewayAnalysisResults getResults(IRaceway raceway, Point3d point);

    /**
     * Find the set of cables within this raceway.
     *
     * @param iRaceway to look in
     * @return the cables found within the raceway
     */
    Set<Cable> findCablesInRaceway(IRaceway iRaceway);

}
