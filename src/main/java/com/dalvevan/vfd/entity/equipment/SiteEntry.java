package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedSiteEntry;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.model.SiteEntryModel;

/**
 * A site entry: the point where cables enter the site (building) from outside.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "SiteEntry.getAll", query = "SELECT o FROM SiteEntry o"),
    @NamedQuery(name = "SiteEntry.findByName",
            query = "SELECT o FROM SiteEntry o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "SiteEntry.findByNameIgnoreCase",
            query = "SELECT o FROM SiteEntry o "
                    + "WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "SiteEntry.findOnPlan",
            query = "SELECT DISTINCT o FROM SiteEntry o JOIN o.containers p "
                    + "WHERE p.container = :plan"),
    @NamedQuery(name = "SiteEntry.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM SiteEntry o JOIN o.containers p "
                    + "WHERE p.container = :plan "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'")
})
public class SiteEntry extends Equipment implements DetachedSiteEntry, IVolumetric {

    private static final long serialVersionUID = 1L;

    /**
     * Gives the site entry its model and automatic name.
     */
    public SiteEntry with(SiteEntryModel model, String name) {
        setModel(model);
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this site entry: names and status.
     */
    public SiteEntry with(DetachedSiteEntry siteEntry) {
        copyEquipmentState(siteEntry);
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        return "site_entry";
    }
}
