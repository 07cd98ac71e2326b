package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedCableModel;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

/**
 * The library model of a cable: its diameter, density and the connectors at its ends, each
 * assigned at an index (0 is the A end).
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "CableModel.getAll", query = "SELECT m FROM CableModel m"),
    @NamedQuery(name = "CableModel.findByName", query = "SELECT m FROM CableModel m WHERE m.name = :name"),
    @NamedQuery(name = "CableModel.findByNameIgnoreCase", query = "SELECT m FROM CableModel m WHERE lower(m.name) = lower(:name)")
})
public class CableModel extends VfdModel implements DetachedCableModel {

    private static final long serialVersionUID = 1L;

    private double diameter;

    private double density;

    private double length;

    @OneToMany(mappedBy = "cableModel")
    private Set<CableConnectorAsg> cableConnectorAsgs = new HashSet<>();

    /**
     * Sets the name, diameter, length and density. The length is stored in this class's own
     * field, so a fiber patch cable model keeps its separate patch length.
     */
    public CableModel with(String name, double diameter, double length, double density) {
        setName(name);
        this.diameter = diameter;
        this.length = length;
        this.density = density;
        return this;
    }

    /**
     * Copies the editable values (name, diameter, length and density) of a detached copy.
     */
    public CableModel with(DetachedCableModel model) {
        return with(model.getName(), model.getDiameter(), model.getLength(), model.getDensity());
    }

    @Override
    public double getDiameter() {
        return diameter;
    }

    public void setDiameter(double diameter) {
        this.diameter = diameter;
    }

    @Override
    public double getDensity() {
        return density;
    }

    public void setDensity(double density) {
        this.density = density;
    }

    @Override
    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public Set<CableConnectorAsg> getCableConnectorAsgs() {
        return cableConnectorAsgs;
    }

    /**
     * The connectors assigned to this model.
     */
    public Set<CableConnector> getConnectors() {
        Set<CableConnector> connectors = new HashSet<>();
        for (CableConnectorAsg asg : cableConnectorAsgs) {
            connectors.add(asg.getCableConnector());
        }
        return connectors;
    }
}
