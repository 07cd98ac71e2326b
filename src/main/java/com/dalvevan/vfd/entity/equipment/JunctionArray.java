package com.dalvevan.vfd.entity.equipment;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vfd.dto.equipment.DetachedJunctionArray;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;

/**
 * Equipment made of junctions, each joining a front and a back connector (adapters, patch
 * panels, wallplates). A junction is in or out of service with its array unless the array holds
 * an override for it.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "JunctionArray.getAll", query = "SELECT o FROM JunctionArray o"),
    @NamedQuery(name = "JunctionArray.findByName",
            query = "SELECT o FROM JunctionArray o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "JunctionArray.findByNameIgnoreCase",
            query = "SELECT o FROM JunctionArray o "
                    + "WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'")
})
public abstract class JunctionArray extends Equipment implements DetachedJunctionArray, IVolumetric {

    private static final long serialVersionUID = 1L;

    @OneToMany(mappedBy = "junctionArray")
    private Set<JunctionOperationalStatus> junctionOperationalStatuses = new HashSet<>();

    @Override
    public JunctionArrayModel getModel() {
        return (JunctionArrayModel) super.getModel();
    }

    public Set<JunctionOperationalStatus> getJunctionOperationalStatuses() {
        return junctionOperationalStatuses;
    }

    public void addToJunctionOperationalStatuses(JunctionOperationalStatus status) {
        junctionOperationalStatuses.add(status);
    }

    /**
     * The operational status override of the junction, or null when it follows the array.
     */
    public JunctionOperationalStatus getJunctionOperationalStatusOverride(Junction junction) {
        for (JunctionOperationalStatus status : junctionOperationalStatuses) {
            if (junction != null && junction.equals(status.getJunction())) {
                return status;
            }
        }
        return null;
    }

    /**
     * The junction's override status, else the array's status.
     */
    public boolean isJunctionOutOfService(Junction junction) {
        JunctionOperationalStatus status = getJunctionOperationalStatusOverride(junction);
        return status != null ? status.isOutOfService() : isOutOfService();
    }
}
