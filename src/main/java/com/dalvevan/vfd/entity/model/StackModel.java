/*
 * Library entity for a stack, extending DeviceModel and adding only a name-and-size initialiser
 * and its named queries.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedStackModel;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of a stack: a set of stackable chassis managed as one device.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "StackModel.findByName", query = "SELECT m FROM StackModel m WHERE m.name = :name"),
    @NamedQuery(name = "StackModel.findByNameIgnoreCase", query = "SELECT m FROM StackModel m WHERE lower(m.name) = lower(:name)"),
    @NamedQuery(name = "StackModel.getAllWithLibRefNull", query = "SELECT m FROM StackModel m WHERE m.libraryReference IS NULL")
})
public class StackModel extends DeviceModel implements DetachedStackModel {

    private static final long serialVersionUID = 1L;

    // Sets name, width, depth and height and returns this for chaining.
    public StackModel with(String name, double width, double depth, double height) {
        withNameAndSize(name, width, depth, height);
        return this;
    }
}
