/*
 * Local EJB contract for FacilityMap persistence, name and containment searches, model-based
 * lookup, and the reverse-cascade decision when a map's item placement is deleted.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.MapModel;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.List;

import javax.ejb.Local;

@Local
public interface FacilityMapFacadeLocal extends EntityFacade {

    FacilityMap create();

    FacilityMap edit(FacilityMap facilityMap);

    FacilityMap find(Object id);

    List<FacilityMap> findAll();

    List<FacilityMap> findAllUnplaced();

    List<NamedKey> findAllUnplacedMapKeys(int max);
    
    /**
     * In the implementation, a maxItems of zero or less means no limit.
     */
    List<FacilityMap> findByName(String name, int maxItems, boolean ignoreCase);

    List<FacilityMap> findOnMap(FacilityMap map, int maxItems);

    /**
     * Takes no case flag, unlike findByName.
     */
    List<FacilityMap> findOnMapByName(FacilityMap map, String name, int maxItems);
    
    List<FacilityMap> findMapWithMapModel(MapModel mapModel);
    
    /**
     * Tells the deletion plan how to treat a member whose placement on a map is being removed.
     */
    SpecialTriggerResult reverseCascadeOnItemPlacement(DeletionPlanContext context, VfdItem member,
            VfdItemPlacement doomedPlacement);
    
}
