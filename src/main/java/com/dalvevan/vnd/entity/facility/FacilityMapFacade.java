/*
 * Stateless EJB for FacilityMap entities: creation, merge and lookup, plus listings through named
 * queries for all maps, unplaced maps, name matches, maps on a given map, and maps using a map
 * model. Each query-backed listing except findMapWithMapModel is sorted in memory by FacilityMap's
 * natural order after fetching. It also supplies the deletion-plan reaction when a map's item
 * placement is removed.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.api.vnd.NamedKey;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.model.MapModel;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class FacilityMapFacade implements FacilityMapFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public FacilityMap create() {
        FacilityMap facilityMap = new FacilityMap();
        // Persisted at once, so the caller receives a managed, empty map.
        em.persist(facilityMap);
        return facilityMap;
    }

    @Override
    public FacilityMap edit(FacilityMap facilityMap) {
        return em.merge(facilityMap);
    }

    @Override
    public FacilityMap find(Object id) {
        return em.find(FacilityMap.class, id);
    }

    @Override
    public List<FacilityMap> findAll() {
        Query qry = em.createNamedQuery("FacilityMap.getAll");

        List<FacilityMap> maps = (List<FacilityMap>) qry.getResultList();
        // Sorting gives the same order that findByName and the other sorted listings return.
        Collections.sort(maps);
        return maps;
    }

    @Override
    public List<FacilityMap> findAllUnplaced() {
        Query qry = em.createNamedQuery("FacilityMap.getAllUnplaced");
        List<FacilityMap> maps = (List<FacilityMap>) qry.getResultList();
        // The FacilityMap.getAllUnplaced result gets the same in-memory sort as findAll.
        Collections.sort(maps);
        return maps;
    }
    
    @Override
    public List<NamedKey> findAllUnplacedMapKeys(int max) {
        return null;
    }

    @Override
    public List<FacilityMap> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            q = em.createNamedQuery("FacilityMap.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("FacilityMap.findByName");

        }
        // A maxItems of zero or less means no limit. The limit applies before sorting, so the sort
        // only orders the rows the query kept.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<FacilityMap> maps = (List<FacilityMap>) q.getResultList();
        Collections.sort(maps);
        return maps;

    }

    @Override
    public List<FacilityMap> findOnMap(FacilityMap map, int maxItems) {
        // Lists the maps matched by the FacilityMap.findOnMap query for the given map, capped by
        // maxItems when positive and then sorted in memory.
        Query qry = em.createNamedQuery("FacilityMap.findOnMap");
        qry.setParameter("map", map);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        List<FacilityMap> maps = (List<FacilityMap>) qry.getResultList();
        Collections.sort(maps);
        return maps;
    }

    @Override
    public List<FacilityMap> findOnMapByName(FacilityMap map, String name, int maxItems) {
        // There is no case flag here: this method always runs this one named query, while
        // findByName chooses between two.
        Query qry = em.createNamedQuery("FacilityMap.findOnMapByNameIC");
        qry.setParameter("map", map);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        // The limit and both parameters only need to be set before getResultList runs, so their
        // order does not matter.
        qry.setParameter("name", name);
        List<FacilityMap> maps = (List<FacilityMap>) qry.getResultList();
        Collections.sort(maps);
        return maps;
    }

    /**
     * We are requesting cascading behavior for the case where a maps'
     * placements are being deleted.
     *
     * @param context - grab info about the deletion plan
     * @param member whose map tie is being removed
     * @param doomedPlacement the placement being removed
     *
     * @return NULLIFY
     */
    @Override
    public SpecialTriggerResult reverseCascadeOnItemPlacement(DeletionPlanContext context, VfdItem member,
            VfdItemPlacement doomedPlacement) {
        // Always nullifies the reference and never triggers further deletion, whatever the
        // context, member or placement.
        return new SpecialTriggerResult(CascadeBehaviorEnum.NULLIFY, null);
    }
    
    @Override
    public List<FacilityMap> findMapWithMapModel(MapModel mapModel) {
        // Unlike the other listings, this result is neither capped nor sorted.
        List<FacilityMap> maps = em.createNamedQuery("FacilityMap.findByMapModel").setParameter("mapModel", mapModel).getResultList();
        return maps;
    }
}
