/*
 * Persistent slot of a device model, keyed for lookup and sortable for display. A slot points at
 * its owning device model and at a shared SlotType, and with(DeviceModel) also adds the slot to
 * that model's slot collection so both sides agree in memory. The other two with methods fill the
 * slot's values: one sets them all at once, including the type, and the other takes them from a
 * detached copy, leaving type and owner as they are. compareTo sorts slots by number, then label,
 * then id.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.model.DetachedSlotDescription;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * A slot of a device model: its slot type, number, bus type, label, size and face.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // findByTypeAndNumber matches the slot type by its name rather than its id, so the type is
    // identified here by its text.
    @NamedQuery(name = "SlotDescription.getAll", query = "SELECT s FROM SlotDescription s"),
    @NamedQuery(name = "SlotDescription.findByTypeAndNumber",
            query = "SELECT s FROM SlotDescription s WHERE s.type.name = :slotType AND s.number = :number")
})
public class SlotDescription implements DetachedSlotDescription, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private DeviceModel deviceModel;

    @ManyToOne
    private SlotType type;

    // Mapped to the column slotNumber.
    @Column(name = "slotNumber")
    private int number;

    private String busType;

    private String label;

    private double width;

    private double height;

    @Enumerated(EnumType.STRING)
    private Face face;

    /**
     * Attaches this slot to a device model and adds it to the model's slots.
     */
    public SlotDescription with(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        // A null model clears the link without touching any collection.
        if (deviceModel != null) {
            deviceModel.getSlots().add(this);
        }
        return this;
    }

    // Sets every value except the owning model and the id.
    public SlotDescription with(SlotType type, int number, String busType, String label, double width, double height,
            Face face) {
        this.type = type;
        this.number = number;
        this.busType = busType;
        this.label = label;
        this.width = width;
        this.height = height;
        this.face = face;
        return this;
    }

    /**
     * Copies the editable values (number, bus type, label, size and face) of a detached copy.
     */
    public SlotDescription with(DetachedSlotDescription slot) {
        this.number = slot.getNumber();
        this.busType = slot.getBusType();
        this.label = slot.getLabel();
        this.width = slot.getWidth();
        this.height = slot.getHeight();
        this.face = slot.getFace();
        return this;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public Key getKey() {
        // An unsaved slot with a null id gets key id 0, so all unsaved slots share the same key.
        return new Key("slot_description", id == null ? 0 : id);
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public SlotType getType() {
        return type;
    }

    /**
     * The slot type; the same as {@link #getType()}.
     */
    public SlotType getSlotType() {
        return type;
    }

    @Override
    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String getBusType() {
        return busType;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    @Override
    public Face getFace() {
        return face;
    }

    /**
     * Orders slots by number, then by label, then by id.
     */
    @Override
    public int compareTo(DetachedSlotDescription o) {
        int c = Integer.compare(number, o.getNumber());
        if (c != 0) {
            return c;
        }
        // String.valueOf turns a null label into the text "null", so a null label never throws and
        // sorts as that word; for example, labels "A" and null are compared as "A" against "null".
        c = String.valueOf(label).compareTo(String.valueOf(o.getLabel()));
        if (c != 0) {
            return c;
        }
        // Null ids count as 0, so when number and label are equal an unsaved slot sorts before a
        // saved one whose id is greater than 0.
        long a = id == null ? 0 : id;
        long b = o.getId() == null ? 0 : o.getId();
        return Long.compare(a, b);
    }
}
