/*
 * Local EJB contract for site-plan tie persistence on top of KeyedFacade, with lookups by site, by
 * plan and by both.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.facility.Plan;

import java.util.List;

import javax.ejb.Local;

@Local
public interface SitePlanTieFacadeLocal extends KeyedFacade {
    /**
     * The returned tie has already been persisted.
     */
    SitePlanTie create();

    SitePlanTie edit(SitePlanTie sitePlanTie);

    SitePlanTie find(Object id);

    List<SitePlanTie> findAll();
    
    /**
     * Returns null, not an exception, when the site has no tie.
     */
    SitePlanTie findBySite(Site site);
    
    SitePlanTie findByPlan(Plan plan);
  
    SitePlanTie findBySitePlan(Site site, Plan plan);
}
