package com.dalvevan.vfd.entity.facility;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.facility.DetachedFacilityMap;
import com.dalvevan.vfd.entity.model.MapModel;

/**
 * A map of facilities: holds plans, other maps and equipment at map positions. Its map model says
 * what it may contain and what it may be contained by.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "FacilityMap.getAll", query = "SELECT o FROM FacilityMap o"),
    @NamedQuery(name = "FacilityMap.getAllUnplaced",
            query = "SELECT o FROM FacilityMap o WHERE o.containers IS EMPTY"),
    @NamedQuery(name = "FacilityMap.findByName", query = "SELECT o FROM FacilityMap o WHERE o.name = :name"),
    @NamedQuery(name = "FacilityMap.findByNameIgnoreCase",
            query = "SELECT o FROM FacilityMap o WHERE lower(o.name) = lower(:name)"),
    @NamedQuery(name = "FacilityMap.findOnMap",
            query = "SELECT DISTINCT o FROM FacilityMap o JOIN o.containers p WHERE p.container = :map"),
    @NamedQuery(name = "FacilityMap.findOnMapByNameIC",
            query = "SELECT DISTINCT o FROM FacilityMap o JOIN o.containers p WHERE p.container = :map"
                    + " AND lower(o.name) = lower(:name)"),
    @NamedQuery(name = "FacilityMap.findByMapModel",
            query = "SELECT o FROM FacilityMap o WHERE o.mapModel = :mapModel")
})
public class FacilityMap extends VfdContainer implements DetachedFacilityMap {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private MapModel mapModel;

    /**
     * Names the new map (its auto display name) and sets its model.
     */
    public FacilityMap with(String name, MapModel mapModel) {
        setAutoDisplayName(name);
        this.mapModel = mapModel;
        return this;
    }

    public FacilityMap with(MapModel mapModel) {
        this.mapModel = mapModel;
        return this;
    }

    /**
     * Copies the user's names from a detached copy.
     */
    public FacilityMap with(DetachedFacilityMap map) {
        copyUserNames(map);
        return this;
    }

    @Override
    public MapModel getMapModel() {
        return mapModel;
    }

    public void setMapModel(MapModel mapModel) {
        this.mapModel = mapModel;
    }

    /**
     * The type of the map's model, or null when it has none.
     */
    public String getMapModelType() {
        return mapModel == null ? null : mapModel.getType();
    }
}
