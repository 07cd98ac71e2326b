package com.dalvevan.vfd.entity.facility;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.document.entity.VfdItemDocument;
import com.dalvevan.project.entity.VfdItemCI;
import com.dalvevan.security.entity.Classification;
import com.dalvevan.security.entity.SecurityObject;
import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.equipment.Antenna;
import com.dalvevan.vfd.entity.equipment.Cable;
import com.dalvevan.vfd.entity.equipment.Card;
import com.dalvevan.vfd.entity.equipment.Chassis;
import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.Mast;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.equipment.SiteEntry;
import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.equipment.VerticalRaceway;
import com.dalvevan.vfd.entity.equipment.Wallplate;
import com.dalvevan.vfd.entity.AutoNameable;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;
import com.dalvevan.vnd.shared.Shareable;
import com.dalvevan.vnd.shared.SharedObjectVfdItemReference;

/**
 * Root of the facility model: anything that can be placed in a container (equipment, plans, maps,
 * baylines, regions ...). An item is named either by the user (user display/partial name) or by
 * the rename rules (auto display/partial name); the user's name wins. Items are ordered by name,
 * then by id.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "VfdItem.getAll", query = "SELECT o FROM VfdItem o"),
    @NamedQuery(name = "VfdItem.findByName", query = "SELECT o FROM VfdItem o WHERE o.name = :name"),
    @NamedQuery(name = "VfdItem.findByNameIgnoreCase",
            query = "SELECT o FROM VfdItem o WHERE lower(o.name) = lower(:name)"),
    @NamedQuery(name = "VfdItem.findByClassification",
            query = "SELECT o FROM VfdItem o WHERE :classification MEMBER OF o.classifications")
})
public abstract class VfdItem implements DetachedVfdItem, Keyed, SecurityObject, Shareable, AutoNameable,
        Comparable<VfdItem> {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    /**
     * The effective display name (user display name, else auto display name), kept in step by the
     * name setters so that queries can select and sort by it.
     */
    private String name;

    private String userDisplayName;

    private String autoDisplayName;

    private String userPartialName;

    private String autoPartialName;

    @ManyToOne
    private NameSequence namedWithSequence;

    private String namedWithSequenceValue;

    @ManyToOne
    private LifeCycleState lifeCycleState;

    @ManyToMany
    @JoinTable(name = "VfdItem_Classification")
    private Set<Classification> classifications = new HashSet<>();

    @OneToMany(mappedBy = "item")
    private Set<VfdItemPlacement> containers = new HashSet<>();

    @OneToMany(mappedBy = "vfdItem")
    private Set<SharedObjectVfdItemReference> sharedObjectReferences = new HashSet<>();

    @OneToMany(mappedBy = "vfdItem")
    private Set<VfdItemCI> changeImpacts = new HashSet<>();

    @OneToMany(mappedBy = "vfdItem")
    private Set<VfdItemDocument> documents = new HashSet<>();

    @Override
    public Long getId() {
        return id;
    }

    /**
     * Sets the id of an item that is not persisted (a transient item built for a rules query).
     */
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Key getKey() {
        return new Key(getKeyType(), id == null ? 0 : id);
    }

    /**
     * The type of this item's key.
     */
    public String getKeyType() {
        return "vfd_item";
    }

    /**
     * The name of the symbol that draws this item: its class name (e.g. "Rack").
     */
    public String getIconSymbolName() {
        return getClass().getSimpleName();
    }

    /**
     * The URL of the small icon shown for this item in tree views.
     */
    public String getTreeIconUrl() {
        return "/CorePlugin/images/smallicons/" + getClass().getSimpleName().toLowerCase() + ".png";
    }

    /**
     * The kind of item in words, from its class name (e.g. "Patch Panel").
     */
    public String getDisplayLabel() {
        return getClass().getSimpleName().replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
    }

    /**
     * Whether the item is listed in the views tree; items left out still have their containers
     * listed.
     */
    public boolean showInViewsTree() {
        return true;
    }

    /**
     * The user display name when one is set, otherwise the auto display name.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * The user partial name when one is set, otherwise the auto partial name.
     */
    public String getPartialName() {
        return isSet(userPartialName) ? userPartialName : autoPartialName;
    }

    @Override
    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
        updateName();
    }

    @Override
    public String getAutoDisplayName() {
        return autoDisplayName;
    }

    @Override
    public void setAutoDisplayName(String autoDisplayName) {
        this.autoDisplayName = autoDisplayName;
        updateName();
    }

    @Override
    public String getUserPartialName() {
        return userPartialName;
    }

    public void setUserPartialName(String userPartialName) {
        this.userPartialName = userPartialName;
    }

    public String getAutoPartialName() {
        return autoPartialName;
    }

    @Override
    public void setAutoPartialName(String autoPartialName) {
        this.autoPartialName = autoPartialName;
    }

    /**
     * Copies the names the user gave the item from a detached copy of it.
     */
    protected void copyUserNames(DetachedVfdItem item) {
        setUserDisplayName(item.getUserDisplayName());
        setUserPartialName(item.getUserPartialName());
    }

    public NameSequence getNamedWithSequence() {
        return namedWithSequence;
    }

    @Override
    public void setNamedWithSequence(NameSequence namedWithSequence) {
        this.namedWithSequence = namedWithSequence;
    }

    public String getNamedWithSequenceValue() {
        return namedWithSequenceValue;
    }

    @Override
    public void setNamedWithSequenceValue(String namedWithSequenceValue) {
        this.namedWithSequenceValue = namedWithSequenceValue;
    }

    public LifeCycleState getLifeCycleState() {
        return lifeCycleState;
    }

    public void setLifeCycleState(LifeCycleState lifeCycleState) {
        this.lifeCycleState = lifeCycleState;
    }

    @Override
    public Set<Classification> getClassifications() {
        return classifications;
    }

    public void addToClassifications(Classification classification) {
        classifications.add(classification);
    }

    public void removeFromClassifications(Classification classification) {
        classifications.remove(classification);
    }

    /**
     * The placements of this item in its containers (normally one).
     */
    public Set<VfdItemPlacement> getContainers() {
        return containers;
    }

    public void setContainers(Set<VfdItemPlacement> containers) {
        this.containers = containers;
    }

    public void addToContainers(VfdItemPlacement placement) {
        containers.add(placement);
    }

    /**
     * The placement of this item in its container: the only one, or the earliest made when there
     * are several; null when the item is not placed.
     */
    public VfdItemPlacement getSingleContainer() {
        VfdItemPlacement single = null;
        for (VfdItemPlacement placement : containers) {
            if (single == null || (placement.getId() != null
                    && (single.getId() == null || placement.getId() < single.getId()))) {
                single = placement;
            }
        }
        return single;
    }

    @Override
    public Set<SharedObjectVfdItemReference> getSharedObjectReferences() {
        return sharedObjectReferences;
    }

    public Set<VfdItemCI> getChangeImpacts() {
        return changeImpacts;
    }

    public Set<VfdItemDocument> getDocuments() {
        return documents;
    }

    public void addToDocuments(VfdItemDocument document) {
        documents.add(document);
    }

    /**
     * Walks this item and, for containers, everything placed in it; see
     * {@link IVfdContainerVisitor}.
     */
    public void accept(IVfdContainerVisitor visitor) {
        if (preVisit(visitor, this)) {
            visitChildren(visitor);
        }
        postVisit(visitor, this);
    }

    /**
     * Visits what lies below this item; a plain item has nothing below it.
     */
    protected void visitChildren(IVfdContainerVisitor visitor) {
    }

    /**
     * Calls the visitor's preVisit for the runtime type of the item. Items of a type the visitor
     * does not know are walked through.
     */
    private static boolean preVisit(IVfdContainerVisitor visitor, VfdItem item) {
        if (item instanceof FacilityMap) {
            return visitor.preVisit((FacilityMap) item);
        } else if (item instanceof Plan) {
            return visitor.preVisit((Plan) item);
        } else if (item instanceof ImageSymbol) {
            return visitor.preVisit((ImageSymbol) item);
        } else if (item instanceof Bayline) {
            return visitor.preVisit((Bayline) item);
        } else if (item instanceof Region) {
            return visitor.preVisit((Region) item);
        } else if (item instanceof RegistrationMark) {
            return visitor.preVisit((RegistrationMark) item);
        } else if (item instanceof GlobalCoordinate) {
            return visitor.preVisit((GlobalCoordinate) item);
        } else if (item instanceof Raceway) {
            return visitor.preVisit((Raceway) item);
        } else if (item instanceof VerticalRaceway) {
            return visitor.preVisit((VerticalRaceway) item);
        } else if (item instanceof Cable) {
            return visitor.preVisit((Cable) item);
        } else if (item instanceof Card) {
            return visitor.preVisit((Card) item);
        } else if (item instanceof Wallplate) {
            return visitor.preVisit((Wallplate) item);
        } else if (item instanceof PatchPanel) {
            return visitor.preVisit((PatchPanel) item);
        } else if (item instanceof Adapter) {
            return visitor.preVisit((Adapter) item);
        } else if (item instanceof Chassis) {
            return visitor.preVisit((Chassis) item);
        } else if (item instanceof Rack) {
            return visitor.preVisit((Rack) item);
        } else if (item instanceof Frame) {
            return visitor.preVisit((Frame) item);
        } else if (item instanceof SiteEntry) {
            return visitor.preVisit((SiteEntry) item);
        } else if (item instanceof Antenna) {
            return visitor.preVisit((Antenna) item);
        } else if (item instanceof Mast) {
            return visitor.preVisit((Mast) item);
        } else if (item instanceof Stack) {
            return visitor.preVisit((Stack) item);
        }
        return true;
    }

    /**
     * Calls the visitor's postVisit for the runtime type of the item.
     */
    private static void postVisit(IVfdContainerVisitor visitor, VfdItem item) {
        if (item instanceof FacilityMap) {
            visitor.postVisit((FacilityMap) item);
        } else if (item instanceof Plan) {
            visitor.postVisit((Plan) item);
        } else if (item instanceof ImageSymbol) {
            visitor.postVisit((ImageSymbol) item);
        } else if (item instanceof Bayline) {
            visitor.postVisit((Bayline) item);
        } else if (item instanceof Region) {
            visitor.postVisit((Region) item);
        } else if (item instanceof RegistrationMark) {
            visitor.postVisit((RegistrationMark) item);
        } else if (item instanceof GlobalCoordinate) {
            visitor.postVisit((GlobalCoordinate) item);
        } else if (item instanceof Raceway) {
            visitor.postVisit((Raceway) item);
        } else if (item instanceof VerticalRaceway) {
            visitor.postVisit((VerticalRaceway) item);
        } else if (item instanceof Cable) {
            visitor.postVisit((Cable) item);
        } else if (item instanceof Card) {
            visitor.postVisit((Card) item);
        } else if (item instanceof Wallplate) {
            visitor.postVisit((Wallplate) item);
        } else if (item instanceof PatchPanel) {
            visitor.postVisit((PatchPanel) item);
        } else if (item instanceof Adapter) {
            visitor.postVisit((Adapter) item);
        } else if (item instanceof Chassis) {
            visitor.postVisit((Chassis) item);
        } else if (item instanceof Rack) {
            visitor.postVisit((Rack) item);
        } else if (item instanceof Frame) {
            visitor.postVisit((Frame) item);
        } else if (item instanceof SiteEntry) {
            visitor.postVisit((SiteEntry) item);
        } else if (item instanceof Antenna) {
            visitor.postVisit((Antenna) item);
        } else if (item instanceof Mast) {
            visitor.postVisit((Mast) item);
        } else if (item instanceof Stack) {
            visitor.postVisit((Stack) item);
        }
    }

    private void updateName() {
        name = isSet(userDisplayName) ? userDisplayName : autoDisplayName;
    }

    private static boolean isSet(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * Orders by name (nulls first, case-insensitively, then case-sensitively), then by id.
     */
    @Override
    public int compareTo(VfdItem other) {
        int c = compareNullable(name == null ? null : name.toLowerCase(),
                other.name == null ? null : other.name.toLowerCase());
        if (c == 0) {
            c = compareNullable(name, other.name);
        }
        if (c == 0) {
            long a = id == null ? 0 : id;
            long b = other.id == null ? 0 : other.id;
            c = Long.compare(a, b);
        }
        return c;
    }

    private static int compareNullable(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + name + "]";
    }
}
