/*
 * Persists a map model: its type name, flags for what a map of that type may hold, whether it
 * stands alone, an icon URL and a version string. It also holds a self-referencing many-to-many
 * containment graph. canContain is the owning side, kept in the MapModel_canContain join table,
 * and canBeContainedBy is its inverse, loaded from the same rows. Each add and remove method
 * changes one set only, so callers keep both sides in step themselves, and only changes to
 * canContain are written.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedMapModel;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The model of a facility map: its type name, what it may contain (equipment, plans, a backdrop,
 * and maps of the types in canContain), whether it stands alone, and its icon.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // findByTypeName binds its parameter as :mapModelType but compares it with the name field,
    // which is where the type name is kept.
    @NamedQuery(name = "MapModel.getAll", query = "SELECT m FROM MapModel m"),
    @NamedQuery(name = "MapModel.findByTypeName", query = "SELECT m FROM MapModel m WHERE m.name = :mapModelType")
})
public class MapModel implements DetachedMapModel, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    /** The map type name. */
    private String name;

    private boolean backdropAllowed;

    private boolean containEquipment;

    private boolean containPlan;

    private boolean independent;

    private String iconURL;

    private String version;

    // Adding a model here writes a MapModel_canContain row that pairs this model with the model it
    // may contain.
    @ManyToMany
    @JoinTable(name = "MapModel_canContain")
    private Set<MapModel> canContain = new HashSet<>();

    // This side is read from the same join table, so edits made only here are not stored.
    @ManyToMany(mappedBy = "canContain")
    private Set<MapModel> canBeContainedBy = new HashSet<>();

    // The type argument is stored in name, which both getType and getName return. The id and both
    // containment sets are left as they are.
    public MapModel with(boolean backdropAllowed, boolean containEquipment, boolean containPlan, boolean independent,
            String type, String iconURL, String version) {
        this.backdropAllowed = backdropAllowed;
        this.containEquipment = containEquipment;
        this.containPlan = containPlan;
        this.independent = independent;
        this.name = type;
        this.iconURL = iconURL;
        this.version = version;
        return this;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // An unsaved model has a null id and gets key number 0.
        return new Key("map_model", id == null ? 0 : id);
    }

    /**
     * The map type name.
     */
    @Override
    public String getType() {
        return name;
    }

    /**
     * The map type name, the name under which maps of this model are shown.
     */
    public String getName() {
        return name;
    }

    public boolean isBackdropAllowed() {
        return backdropAllowed;
    }

    public void setBackdropAllowed(boolean backdropAllowed) {
        this.backdropAllowed = backdropAllowed;
    }

    public boolean getContainEquipment() {
        return containEquipment;
    }

    public void setContainEquipment(boolean containEquipment) {
        this.containEquipment = containEquipment;
    }

    public boolean getContainPlan() {
        return containPlan;
    }

    public void setContainPlan(boolean containPlan) {
        this.containPlan = containPlan;
    }

    public boolean isIndependent() {
        return independent;
    }

    public void setIndependent(boolean independent) {
        this.independent = independent;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Set<MapModel> getCanContain() {
        return canContain;
    }

    // Only this side changes. Also call addToCanBeContainedBy on the other model so the loaded
    // graph agrees with what a reload would show.
    public void addToCanContain(MapModel mapModel) {
        canContain.add(mapModel);
    }

    public void removeFromCanContain(MapModel mapModel) {
        canContain.remove(mapModel);
    }

    public Set<MapModel> getCanBeContainedBy() {
        return canBeContainedBy;
    }

    public void addToCanBeContainedBy(MapModel mapModel) {
        canBeContainedBy.add(mapModel);
    }

    public void removeFromCanBeContainedBy(MapModel mapModel) {
        canBeContainedBy.remove(mapModel);
    }
}
