package com.dalvevan.vfd.entity.equipment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.vecmath.Vector3d;

import com.dalvevan.api.vfd.dto.equipment.DetachedEquipment;
import com.dalvevan.document.entity.VfdModelDocument;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.model.Connector;
import com.dalvevan.vfd.entity.model.VfdModel;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;

/**
 * A piece of equipment of the facility: a container built from a library model (rack, frame,
 * device, junction array, cable, raceway ...). Equipment is connected to other equipment through
 * matings on the connectors of its model, may have cables attached to it, and has a life-cycle
 * state and an operational (in/out of service) status.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Equipment.getAll", query = "SELECT o FROM Equipment o"),
    @NamedQuery(name = "Equipment.findByName",
            query = "SELECT o FROM Equipment o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Equipment.findByNameIgnoreCase",
            query = "SELECT o FROM Equipment o WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Equipment.findByModel", query = "SELECT o FROM Equipment o WHERE o.model = :model"),
    @NamedQuery(name = "Equipment.findModelUsage",
            query = "SELECT o FROM Equipment o WHERE o.model.libraryReference = :libReference"
                    + " AND o.model.version = :version"),
    @NamedQuery(name = "Equipment.findHavingDifferentVersion",
            query = "SELECT o FROM Equipment o WHERE o.model.libraryReference = :libReference"
                    + " AND o.model.version <> :version")
})
public abstract class Equipment extends VfdContainer implements DetachedEquipment, LifeCycleObject {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private VfdModel model;

    private boolean outOfService;

    private double topClearance;

    private double bottomClearance;

    private double leftClearance;

    private double rightClearance;

    @OneToMany(mappedBy = "aEquipment")
    private Set<Mating> aMatings = new HashSet<>();

    @OneToMany(mappedBy = "zEquipment")
    private Set<Mating> zMatings = new HashSet<>();

    @OneToMany(mappedBy = "equipment")
    private Set<CableAttachment> cableAttachments = new HashSet<>();

    @OneToMany(mappedBy = "aEquipment")
    private Set<PathInfo> aPathInfos = new HashSet<>();

    @OneToMany(mappedBy = "zEquipment")
    private Set<PathInfo> zPathInfos = new HashSet<>();

    /**
     * The type of library document the model comes from, as used in library keys and URLs
     * ("rack", "chassis", "patch_panel" ...).
     */
    public abstract String getLibraryReferenceType();

    /**
     * Copies the state a user may change from a detached copy: the user's names and the
     * operational status. The model and the life-cycle state change only through their own
     * logic.
     */
    protected void copyEquipmentState(DetachedEquipment equipment) {
        copyUserNames(equipment);
        setOutOfService(equipment.isOutOfService());
    }

    @Override
    public VfdModel getModel() {
        return model;
    }

    public void setModel(VfdModel model) {
        this.model = model;
    }

    /**
     * The documents attached to the model of this equipment; empty without a model.
     */
    public Set<VfdModelDocument> getModelDocuments() {
        if (model == null) {
            return Collections.emptySet();
        }
        return model.getDocuments();
    }

    @Override
    public boolean isOutOfService() {
        return outOfService;
    }

    @Override
    public void setOutOfService(boolean outOfService) {
        this.outOfService = outOfService;
    }

    /**
     * Width in metres (x), taken from the model; 0 without a model.
     */
    public double getWidth() {
        return model == null ? 0.0 : model.getWidth();
    }

    /**
     * Height in metres (z), taken from the model; 0 without a model.
     */
    public double getHeight() {
        return model == null ? 0.0 : model.getHeight();
    }

    /**
     * Depth in metres (y), taken from the model; 0 without a model.
     */
    public double getDepth() {
        return model == null ? 0.0 : model.getDepth();
    }

    /**
     * The point of the equipment's box at the fractions u (width), v (depth) and w (height). The
     * local origin is the middle of the front bottom edge, so the box spans x from -width/2 to
     * width/2, y from 0 to depth and z from 0 to height.
     */
    public Vector3d getParametricAnchorPoint(double u, double v, double w) {
        double width = getWidth();
        return new Vector3d(-width / 2.0 + u * width, v * getDepth(), w * getHeight());
    }

    public double getTopClearance() {
        return topClearance;
    }

    public void setTopClearance(double topClearance) {
        this.topClearance = topClearance;
    }

    public double getBottomClearance() {
        return bottomClearance;
    }

    public void setBottomClearance(double bottomClearance) {
        this.bottomClearance = bottomClearance;
    }

    public double getLeftClearance() {
        return leftClearance;
    }

    public void setLeftClearance(double leftClearance) {
        this.leftClearance = leftClearance;
    }

    public double getRightClearance() {
        return rightClearance;
    }

    public void setRightClearance(double rightClearance) {
        this.rightClearance = rightClearance;
    }

    /**
     * The matings in which this equipment is the A side.
     */
    public Set<Mating> getAMatings() {
        return aMatings;
    }

    public void addToAMatings(Mating mating) {
        aMatings.add(mating);
    }

    public void removeFromAMatings(Mating mating) {
        aMatings.remove(mating);
    }

    /**
     * The matings in which this equipment is the Z side.
     */
    public Set<Mating> getZMatings() {
        return zMatings;
    }

    public void addToZMatings(Mating mating) {
        zMatings.add(mating);
    }

    public void removeFromZMatings(Mating mating) {
        zMatings.remove(mating);
    }

    /**
     * A new set of all matings of this equipment, A side and Z side.
     */
    public Set<Mating> getAllMatings() {
        Set<Mating> all = new HashSet<>(aMatings);
        all.addAll(zMatings);
        return all;
    }

    /**
     * The mating that uses the given connector on this equipment's side, or null when the
     * connector is free. A-side matings are searched first.
     */
    public Mating getMatingOnConnector(Connector connector) {
        if (connector == null) {
            return null;
        }
        for (Mating m : aMatings) {
            if (connector.equals(m.getAConnector())) {
                return m;
            }
        }
        for (Mating m : zMatings) {
            if (connector.equals(m.getZConnector())) {
                return m;
            }
        }
        return null;
    }

    /**
     * The attachments of cable ends to this equipment.
     */
    public Set<CableAttachment> getCableAttachments() {
        return cableAttachments;
    }

    public void addToCableAttachments(CableAttachment cableAttachment) {
        cableAttachments.add(cableAttachment);
    }

    public void removeFromCableAttachments(CableAttachment cableAttachment) {
        cableAttachments.remove(cableAttachment);
    }

    /**
     * A new set of the path infos that start (A) or end (Z) on this equipment.
     */
    public Set<PathInfo> getAllPathInfos() {
        Set<PathInfo> all = new HashSet<>(aPathInfos);
        all.addAll(zPathInfos);
        return all;
    }

    /**
     * The life-cycle objects this equipment is placed in.
     */
    @Override
    public Set<LifeCycleObject> getDependentLifeCycleContainers() {
        Set<LifeCycleObject> set = new HashSet<>();
        for (VfdItemPlacement p : getContainers()) {
            if (p.getContainer() instanceof LifeCycleObject) {
                set.add((LifeCycleObject) p.getContainer());
            }
        }
        return set;
    }

    /**
     * The life-cycle objects placed in this equipment.
     */
    @Override
    public Set<LifeCycleObject> getDependentLifeCycleContainees() {
        Set<LifeCycleObject> set = new HashSet<>();
        for (VfdItemPlacement p : getContent()) {
            if (p.getItem() instanceof LifeCycleObject) {
                set.add((LifeCycleObject) p.getItem());
            }
        }
        return set;
    }
}
