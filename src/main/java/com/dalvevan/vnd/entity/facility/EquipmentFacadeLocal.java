/*
 * Local EJB contract for Equipment: persistence and searches, model-usage checks, URL and
 * lifecycle formatting for display properties, and the reverse-cascade decision used when a mating
 * is deleted.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Mating;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.List;

import javax.ejb.Local;

@Local
public interface EquipmentFacadeLocal extends EntityFacade {

    Equipment create();

    Equipment edit(Equipment item);

    Equipment find(Object pkey);

    List<Equipment> findAll();

    List<Equipment> findByName(String name, int maxItems, boolean ignoreCase);

    /**
     * True when at least one equipment uses the given library reference and version.
     */
    boolean isUsed(String libraryReference, String version);

    /**
     * The implementation ignores the first argument and never returns null.
     */
    String formatImageUrlProperty(String unusedVal, Equipment equipment);

    String getImageUrl(Equipment equipment);

    String formatThumbnailUrlProperty(String unusedVal, Equipment equipment);

    String getThumbnailUrl(Equipment equipment);

    String formatLifecycleiconProperty(LifeCycleState state);

    /**
     * Returns the cascade behavior to apply to the equipment and, when a cable must also be
     * deleted, a trigger that deletes it.
     */
    SpecialTriggerResult reverseCascadeProcessEquipmentOnDoomedMating(DeletionPlanContext context, Equipment equipment, Mating doomedMating);
    
    List<Equipment> findByModel(VfdModel model, int maxItems);

}
