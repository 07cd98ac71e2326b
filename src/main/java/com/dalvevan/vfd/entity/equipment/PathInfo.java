/*
 * Describes a path between an A end and a Z end, each an equipment with one of its connectors.
 * Concrete subclasses share one table and add what they record. `with` copies both ends out of two
 * bound connectors through `setEnds`, and `findByEnds` finds a record again by the same four
 * references.
 */
package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vfd.entity.model.Connector;

/**
 * Information about the path between two bound connectors, from the A end to the Z end.
 * Subclasses say what is recorded.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // The query names the abstract root, so it returns rows of every subclass in the single table.
    // `findByEnds` matches the ends in order, so a path stored from X to Y is not found when X and
    // Y are passed as the Z and A ends.
    @NamedQuery(name = "PathInfo.getAll", query = "SELECT o FROM PathInfo o"),
    @NamedQuery(name = "PathInfo.findByEnds",
            query = "SELECT o FROM PathInfo o WHERE o.aEquipment = :aEquipment AND o.aConnector = :aConnector"
                    + " AND o.zEquipment = :zEquipment AND o.zConnector = :zConnector")
})
public abstract class PathInfo implements DetachedEntity, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private Equipment aEquipment;

    @ManyToOne
    private Connector aConnector;

    @ManyToOne
    private Equipment zEquipment;

    @ManyToOne
    private Connector zConnector;

    /**
     * Makes this the path from start (A) to end (Z).
     */
    public PathInfo with(BoundConnector start, BoundConnector end) {
        // The start fills both A fields and the end fills both Z fields. If either argument is
        // null, a NullPointerException is thrown before any field changes.
        setEnds(start.getEquipment(), start.getConnector(), end.getEquipment(), end.getConnector());
        return this;
    }

    protected void setEnds(Equipment aEquipment, Connector aConnector, Equipment zEquipment, Connector zConnector) {
        this.aEquipment = aEquipment;
        this.aConnector = aConnector;
        this.zEquipment = zEquipment;
        this.zConnector = zConnector;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // The generated id stays null until the entity is persisted, so every unsaved path gets
        // the key number 0.
        return new Key("path_info", id == null ? 0 : id);
    }

    public Equipment getAEquipment() {
        return aEquipment;
    }

    public Connector getAConnector() {
        return aConnector;
    }

    public Equipment getZEquipment() {
        return zEquipment;
    }

    public Connector getZConnector() {
        return zConnector;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + "]";
    }
}
