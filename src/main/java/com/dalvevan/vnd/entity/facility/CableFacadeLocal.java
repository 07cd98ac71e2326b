/*
 * Local EJB view of the Cable bean: entity lifecycle and name search, three methods that render
 * cable properties as display strings, and the deletion-planning hook for a cable whose attachment
 * is being removed.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.CableAttachment;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.List;

import javax.ejb.Local;

@Local
public interface CableFacadeLocal extends EntityFacade 
{
    Cable create();

    Cable edit(Cable item);

    Cable find(Object id);

    List<Cable> findAll();

    List<Cable> findByName(String name, int maxItems, boolean ignoreCase);
    
    public String formatPathDescriptionProperty(String unusedVal, Cable cable);
    
    public String formatLinkListProperty(String data, Cable cable);
    
    public String formatLifecycleiconProperty(LifeCycleState state);
    
    /**
     * Returns a SpecialTriggerResult that carries a cascade behavior and, optionally, a trigger
     * marking the cable for deletion.
     */
    public SpecialTriggerResult reverseCascadeProcessCableOnDoomedAttachment(
        DeletionPlanContext context, Cable cable, CableAttachment doomedAttachment);
}
