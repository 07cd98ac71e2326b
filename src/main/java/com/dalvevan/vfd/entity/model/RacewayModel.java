package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedRacewayModel;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of a horizontal raceway (cable tray): its cross-section, bend radius and the
 * weight it can carry.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "RacewayModel.getAll", query = "SELECT m FROM RacewayModel m"),
    @NamedQuery(name = "RacewayModel.findByName", query = "SELECT m FROM RacewayModel m WHERE m.name = :name"),
    @NamedQuery(name = "RacewayModel.findByNameIgnoreCase", query = "SELECT m FROM RacewayModel m WHERE lower(m.name) = lower(:name)")
})
public class RacewayModel extends VfdModel implements DetachedRacewayModel {

    private static final long serialVersionUID = 1L;

    private double innerRadius;

    private double weightCapacity;

    public double getInnerRadius() {
        return innerRadius;
    }

    public void setInnerRadius(double innerRadius) {
        this.innerRadius = innerRadius;
    }

    public double getWeightCapacity() {
        return weightCapacity;
    }

    public void setWeightCapacity(double weightCapacity) {
        this.weightCapacity = weightCapacity;
    }

    public RacewayModel with(String name, double width, double depth, double innerRadius, double weightCapacity) {
        setName(name);
        setWidth(width);
        setDepth(depth);
        this.innerRadius = innerRadius;
        this.weightCapacity = weightCapacity;
        return this;
    }

    /**
     * Copies the editable values (name, width, depth, inner radius and weight capacity) of a
     * detached copy.
     */
    public RacewayModel with(DetachedRacewayModel model) {
        return with(model.getName(), model.getWidth(), model.getDepth(), model.getInnerRadius(),
                model.getWeightCapacity());
    }
}
