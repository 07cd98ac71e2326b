/*
 * Slot type entity identified by its name. The named queries find a type by exact name or by name
 * compared in lower case, and with copies only the name from a detached copy, leaving the
 * generated id alone.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedSlotType;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * A slot type, shared by name among slot descriptions.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "SlotType.getAll", query = "SELECT t FROM SlotType t"),
    @NamedQuery(name = "SlotType.findByName", query = "SELECT t FROM SlotType t WHERE t.name = :name"),
    @NamedQuery(name = "SlotType.findByNameIgnoreCase", query = "SELECT t FROM SlotType t WHERE lower(t.name) = lower(:name)")
})
public class SlotType implements DetachedSlotType, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // An unsaved type with a null id gets key id 0.
        return new Key("slot_type", id == null ? 0 : id);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Copies the editable value (the name) of a detached copy.
     */
    public SlotType with(DetachedSlotType type) {
        // The id is not copied, so the detached copy's name is merged into this persisted row.
        this.name = type.getName();
        return this;
    }
}
