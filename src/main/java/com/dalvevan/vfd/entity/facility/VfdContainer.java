package com.dalvevan.vfd.entity.facility;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vfd.dto.facility.DetachedVfdContainer;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

/**
 * A facility item that holds other items; each held item is linked to it by a
 * {@link VfdItemPlacement} that records where and how it is placed.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "VfdContainer.getAll", query = "SELECT o FROM VfdContainer o"),
    @NamedQuery(name = "VfdContainer.findByName", query = "SELECT o FROM VfdContainer o WHERE o.name = :name"),
    @NamedQuery(name = "VfdContainer.findByNameIgnoreCase",
            query = "SELECT o FROM VfdContainer o WHERE lower(o.name) = lower(:name)")
})
public abstract class VfdContainer extends VfdItem implements DetachedVfdContainer {

    private static final long serialVersionUID = 1L;

    @OneToMany(mappedBy = "container")
    private Set<VfdItemPlacement> content = new HashSet<>();

    /**
     * The placements of the items held by this container.
     */
    public Set<VfdItemPlacement> getContent() {
        return content;
    }

    public void setContent(Set<VfdItemPlacement> content) {
        this.content = content;
    }

    public void addToContent(VfdItemPlacement placement) {
        content.add(placement);
    }

    public void removeFromContent(VfdItemPlacement placement) {
        content.remove(placement);
    }

    /**
     * Visits the placements of the held items, in the order they were created.
     */
    @Override
    protected void visitChildren(IVfdContainerVisitor visitor) {
        List<VfdItemPlacement> placements = new ArrayList<>(content);
        placements.sort(Comparator.comparing(VfdItemPlacement::getId,
                Comparator.nullsLast(Comparator.naturalOrder())));
        for (VfdItemPlacement placement : placements) {
            placement.accept(visitor);
        }
    }
}
