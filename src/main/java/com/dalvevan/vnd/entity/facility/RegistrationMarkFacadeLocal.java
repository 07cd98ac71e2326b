/*
 * Local EJB contract for RegistrationMark persistence and lookups by name and by plan, built on
 * EntityFacade.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.RegistrationMark;

import java.util.List;

import javax.ejb.Local;

@Local
public interface RegistrationMarkFacadeLocal extends EntityFacade {

    RegistrationMark create();

    RegistrationMark edit(RegistrationMark item);

    RegistrationMark find(Object id);
    
    List<RegistrationMark> findAll();

    /**
     * A maxItems of zero or less returns every match.
     */
    List<RegistrationMark> findByName(String name, int maxItems, boolean ignoreCase);

    List<RegistrationMark> findOnPlan(Plan plan, int maxItems);

    List<RegistrationMark> findOnPlanByName(Plan plan, String name, int maxItems);
}
