package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedChassisModel;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of a chassis; a stackable chassis names the stack model it joins.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "ChassisModel.getAll", query = "SELECT m FROM ChassisModel m"),
    @NamedQuery(name = "ChassisModel.findByName", query = "SELECT m FROM ChassisModel m WHERE m.name = :name"),
    @NamedQuery(name = "ChassisModel.findByNameIgnoreCase", query = "SELECT m FROM ChassisModel m WHERE lower(m.name) = lower(:name)"),
    @NamedQuery(name = "ChassisModel.findByStackModel", query = "SELECT m FROM ChassisModel m WHERE m.stackModel = :stackModel")
})
public class ChassisModel extends DeviceModel implements DetachedChassisModel {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private StackModel stackModel;

    public StackModel getStackModel() {
        return stackModel;
    }

    public void setStackModel(StackModel stackModel) {
        this.stackModel = stackModel;
    }

    /**
     * The id of the stack model, or null when the chassis is not stackable.
     */
    public Long getStackModelId() {
        return stackModel == null ? null : stackModel.getId();
    }

    public ChassisModel with(String name, double width, double depth, double height) {
        withNameAndSize(name, width, depth, height);
        return this;
    }

    public ChassisModel with(String type) {
        setType(type);
        return this;
    }

    /**
     * Copies the editable values (name and size) of a detached copy.
     */
    public ChassisModel with(DetachedChassisModel model) {
        copyNameAndSize(model);
        return this;
    }
}
