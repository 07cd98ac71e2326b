package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.model.SlotType;

import java.util.List;

import javax.ejb.Local;

/**
 * Local view of SlotTypeFacade.
 */
@Local
public interface SlotTypeFacadeLocal extends KeyedFacade {

    // Should not be used, use findOrCreate instead.  This method will throw UnsupportedOperationException
    SlotType create();

    SlotType edit(SlotType item);

    SlotType find(Object id);
    
    List<SlotType> findAll();

    List<SlotType> findByName(String name, int maxItems, boolean ignoreCase);

    /**
     * Returns the slot type whose name matches ignoring case, or a newly persisted one.
     */
    SlotType findOrCreate(String name);
}
