/*
 * Persists a port of a device model with its number, label and supported port types, plus the
 * connectors linked to it through PortConnectorAsg rows. with(deviceModel) sets the owning link
 * and adds the port to the model's ports, and the other overloads set the number and label,
 * optionally adding a type. getPortConnectors and getTypesAsString rebuild their results from the
 * sets on each call.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

/**
 * A port of a device model: its number and label, the port types it supports and its
 * connectors.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // findByDeviceAndSearchString wraps the search string in % so it matches a label containing it
    // anywhere, ignoring case. A % or _ inside the search string acts as a wildcard, and ports
    // with a null label never match.
    @NamedQuery(name = "PortDescription.getAll", query = "SELECT p FROM PortDescription p"),
    @NamedQuery(name = "PortDescription.findByDevice",
            query = "SELECT p FROM PortDescription p WHERE p.deviceModel = :deviceModel ORDER BY p.number"),
    @NamedQuery(name = "PortDescription.findByDeviceAndSearchString",
            query = "SELECT p FROM PortDescription p WHERE p.deviceModel = :deviceModel"
                    + " AND lower(p.label) LIKE lower(concat('%', :searchString, '%')) ORDER BY p.number")
})
public class PortDescription implements DetachedPortDescription, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private DeviceModel deviceModel;

    @Column(name = "portNumber")
    private int number;

    private String label;

    // This is the owning side, kept in a join table. Removing a type here deletes only the link
    // row, not the PortType itself.
    @ManyToMany
    private Set<PortType> portTypes = new HashSet<>();

    // This is the inverse side of PortConnectorAsg.portDescription. PortConnectorAsg.with adds to
    // it, and changes made only here are not stored.
    @OneToMany(mappedBy = "portDescription")
    private Set<PortConnectorAsg> portConnectorAsgs = new HashSet<>();

    /**
     * Attaches this port to a device model and adds it to the model's ports.
     */
    public PortDescription with(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        if (deviceModel != null) {
            deviceModel.getPorts().add(this);
        }
        return this;
    }

    public PortDescription with(int number, String label) {
        this.number = number;
        this.label = label;
        return this;
    }

    /**
     * Sets the number and label and adds a supported port type.
     */
    public PortDescription with(PortType portType, int number, String label) {
        // A null type is skipped, so this overload then acts as a plain with(number, label).
        if (portType != null) {
            portTypes.add(portType);
        }
        return with(number, label);
    }

    /**
     * Copies the editable values (number and label) of a detached copy.
     */
    public PortDescription with(DetachedPortDescription port) {
        return with(port.getNumber(), port.getLabel());
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("vfd_portDescription", id == null ? 0 : id);
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    @Override
    public int getNumber() {
        return number;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public Set<PortType> getPortTypes() {
        return portTypes;
    }

    public void addToPortTypes(PortType portType) {
        portTypes.add(portType);
    }

    public Set<PortConnectorAsg> getPortConnectorAsgs() {
        return portConnectorAsgs;
    }

    /**
     * The connectors assigned to this port.
     */
    public Set<PortConnector> getPortConnectors() {
        // The set is built fresh on each call, so changing it does not touch the assignments. A
        // connector assigned at two indexes appears once, and the index order is not kept.
        Set<PortConnector> connectors = new HashSet<>();
        for (PortConnectorAsg asg : portConnectorAsgs) {
            connectors.add(asg.getPortConnector());
        }
        return connectors;
    }

    /**
     * The names of the port types, sorted and joined by ", " (for example "1000BASE-T, 100BASE-TX");
     * empty when the port has no type.
     */
    public String getTypesAsString() {
        List<String> names = new ArrayList<>();
        for (PortType portType : portTypes) {
            names.add(portType.getName());
        }
        // String.valueOf turns a null name into the text null, so sorting does not throw; that
        // text then appears in the result. The comparison is by character code and case-sensitive,
        // so "Z" sorts before "a".
        Collections.sort(names, (a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    /**
     * Orders ports by number, then by label, then by id.
     */
    @Override
    public int compareTo(DetachedPortDescription o) {
        int c = Integer.compare(number, o.getNumber());
        if (c != 0) {
            return c;
        }
        // String.valueOf lets a null label compare as the text null instead of throwing.
        c = String.valueOf(label).compareTo(String.valueOf(o.getLabel()));
        if (c != 0) {
            return c;
        }
        // Unsaved ports count as id 0, so two unsaved ports with equal number and label compare as
        // equal.
        long a = id == null ? 0 : id;
        long b = o.getId() == null ? 0 : o.getId();
        return Long.compare(a, b);
    }
}
