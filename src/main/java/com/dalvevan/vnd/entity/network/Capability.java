/*
 * Stores a named capability together with the inverse view of the cloud elements that have it. The
 * named queries return all capabilities sorted by name, or those matching a name exactly or
 * case-insensitively, sorted by id. The element side owns the many-to-many mapping, so with()
 * keeps both sides in step, while the add and remove methods touch only this side's set.
 */
package com.dalvevan.vnd.entity.network;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.dto.network.DetachedCapability;
import com.dalvevan.vnd.entity.cloud.CloudElement;

/**
 * A named capability (e.g. "MultiPoint-server") that cloud elements can have; traces and rules
 * select elements by their capabilities.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Capability.getAll", query = "SELECT c FROM Capability c ORDER BY c.name"),
    @NamedQuery(name = "Capability.findByName", query = "SELECT c FROM Capability c WHERE c.name = :name ORDER BY c.id"),
    @NamedQuery(name = "Capability.findByNameIgnoreCase",
            query = "SELECT c FROM Capability c WHERE LOWER(c.name) = LOWER(:name) ORDER BY c.id")
})
public class Capability implements DetachedCapability {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    @ManyToMany(mappedBy = "capabilities")
    private Set<CloudElement> cloudElements = new HashSet<>();

    @Override
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<CloudElement> getCloudElements() {
        return cloudElements;
    }

    // Changes only this side; since this is the mappedBy side, JPA does not write this set to the
    // join table.
    public void addToCloudElements(CloudElement cloudElement) {
        cloudElements.add(cloudElement);
    }

    public void removeFromCloudElements(CloudElement cloudElement) {
        cloudElements.remove(cloudElement);
    }

    /**
     * Gives the element this capability, updating both sides of the association.
     */
    public Capability with(CloudElement cloudElement) {
        cloudElements.add(cloudElement);
        cloudElement.addToCapabilities(this);
        return this;
    }
}
