/*
 * Local EJB contract for SlotDescription persistence, lookup by slot type and number, and the
 * KeyedFacade operations.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.model.SlotDescription;

import java.util.List;

import javax.ejb.Local;

@Local
public interface SlotDescriptionFacadeLocal extends KeyedFacade {

    SlotDescription create();

    SlotDescription edit(SlotDescription slot);

    SlotDescription find(Object id);
    
    List<SlotDescription> findAll();

    /**
     * A maxItems of zero or less returns every match.
     */
    List<SlotDescription> findByTypeAndNumber(String slotType, int number, int maxItems);
}
