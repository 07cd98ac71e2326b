/*
 * Local EJB contract for SiteEntry persistence, where create also assigns a starting life-cycle
 * state, plus name and plan lookups.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.SiteEntry;
import com.dalvevan.vfd.entity.facility.Plan;

import java.util.List;

import javax.ejb.Local;

@Local
public interface SiteEntryFacadeLocal extends EntityFacade {

    SiteEntry create();

    SiteEntry edit(SiteEntry item);

    SiteEntry find(Object id);
    
    List<SiteEntry> findAll();

    List<SiteEntry> findByName(String name, int maxItems, boolean ignoreCase);

    List<SiteEntry> findOnPlan(Plan plan, int maxItems);

    List<SiteEntry> findOnPlanByName(Plan plan, String name, int maxItems);
}
