package com.dalvevan.vfd.entity.placement;

import javax.media.j3d.Transform3D;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemPlacement;
import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.ReverseCascadeMethod;
import com.dalvevan.vfd.entity.facility.IVfdContainerVisitor;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;

/**
 * The placement of one facility item inside one container. Subclasses record the position in
 * the container's own terms (a location on a plan, a height in a rack, a slot in a device ...).
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "VfdItemPlacement.getAll", query = "SELECT o FROM VfdItemPlacement o"),
    @NamedQuery(name = "VfdItemPlacement.findByContainer",
            query = "SELECT o FROM VfdItemPlacement o WHERE o.container = :container")
})
public abstract class VfdItemPlacement implements DetachedVfdItemPlacement, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ReverseCascadeMethod(method = "reverseCascadeOnItemPlacement")
    @ManyToOne
    private VfdItem item;

    @Cascade
    @ManyToOne
    private VfdContainer container;

    @Override
    public Long getId() {
        return id;
    }

    /**
     * Sets the id of a placement that is not persisted (built for a rules query).
     */
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Key getKey() {
        return new Key("vfd_item_placement", id == null ? 0 : id);
    }

    /**
     * Links the item and the container through this placement, on both sides.
     */
    public VfdItemPlacement with(VfdItem item, VfdContainer container) {
        setItem(item);
        setContainer(container);
        return this;
    }

    /**
     * Copies the position held by a detached copy of this placement; subclasses copy their own
     * values. The item and container are not changed.
     */
    public VfdItemPlacement with(DetachedVfdItemPlacement placement) {
        return this;
    }

    @Override
    public VfdItem getItem() {
        return item;
    }

    /**
     * The id of the placed item, or 0 when there is none (or it is not persisted yet).
     */
    public long getItemId() {
        return item == null || item.getId() == null ? 0 : item.getId();
    }

    /**
     * Moves this placement to another item, keeping the items' placement sets in step.
     */
    public void setItem(VfdItem item) {
        if (this.item != null) {
            this.item.getContainers().remove(this);
        }
        this.item = item;
        if (item != null) {
            item.getContainers().add(this);
        }
    }

    @Override
    public VfdContainer getContainer() {
        return container;
    }

    /**
     * Moves this placement to another container, keeping the containers' content sets in step.
     */
    public void setContainer(VfdContainer container) {
        if (this.container != null) {
            this.container.getContent().remove(this);
        }
        this.container = container;
        if (container != null) {
            container.getContent().add(this);
        }
    }

    /**
     * The transform from the item's coordinates to the container's, or null when the placement
     * does not move the item within the container's plan view.
     */
    public Transform3D getXform() {
        return null;
    }

    /**
     * Walks this placement and the item it places; see {@link IVfdContainerVisitor}.
     */
    public void accept(IVfdContainerVisitor visitor) {
        if (preVisit(visitor)) {
            if (item != null) {
                item.accept(visitor);
            }
        }
        postVisit(visitor);
    }

    private boolean preVisit(IVfdContainerVisitor visitor) {
        if (this instanceof VfdItemLocation) {
            return visitor.preVisit((VfdItemLocation) this);
        } else if (this instanceof BaylineLocation) {
            return visitor.preVisit((BaylineLocation) this);
        } else if (this instanceof DevicePlacement) {
            return visitor.preVisit((DevicePlacement) this);
        } else if (this instanceof RackPlacement) {
            return visitor.preVisit((RackPlacement) this);
        } else if (this instanceof FramePlacement) {
            return visitor.preVisit((FramePlacement) this);
        } else if (this instanceof StackPlacement) {
            return visitor.preVisit((StackPlacement) this);
        } else if (this instanceof CablePlacement) {
            return visitor.preVisit((CablePlacement) this);
        } else if (this instanceof MapLocation) {
            return visitor.preVisit((MapLocation) this);
        } else if (this instanceof VfdItemContainment) {
            return visitor.preVisit((VfdItemContainment) this);
        }
        return true;
    }

    private void postVisit(IVfdContainerVisitor visitor) {
        if (this instanceof VfdItemLocation) {
            visitor.postVisit((VfdItemLocation) this);
        } else if (this instanceof BaylineLocation) {
            visitor.postVisit((BaylineLocation) this);
        } else if (this instanceof DevicePlacement) {
            visitor.postVisit((DevicePlacement) this);
        } else if (this instanceof RackPlacement) {
            visitor.postVisit((RackPlacement) this);
        } else if (this instanceof FramePlacement) {
            visitor.postVisit((FramePlacement) this);
        } else if (this instanceof StackPlacement) {
            visitor.postVisit((StackPlacement) this);
        } else if (this instanceof CablePlacement) {
            visitor.postVisit((CablePlacement) this);
        } else if (this instanceof MapLocation) {
            visitor.postVisit((MapLocation) this);
        } else if (this instanceof VfdItemContainment) {
            visitor.postVisit((VfdItemContainment) this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + item + " in " + container + "]";
    }
}
