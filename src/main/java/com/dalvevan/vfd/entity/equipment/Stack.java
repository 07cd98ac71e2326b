package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedStack;
import com.dalvevan.vfd.entity.facility.ICorrelatable;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.model.StackModel;

/**
 * A stack: a device made of stackable chassis placed one above the other through stack
 * placements. Its size is that of its chassis together (heights added, the largest width and
 * depth), kept up to date as chassis are added. It can be correlated with a device of the network
 * configuration manager (NCM) by the NCM device key.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Stack.getAll", query = "SELECT o FROM Stack o"),
    @NamedQuery(name = "Stack.findByName",
            query = "SELECT o FROM Stack o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Stack.findByNameIgnoreCase",
            query = "SELECT o FROM Stack o WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Stack.findByNcmDeviceKey",
            query = "SELECT o FROM Stack o WHERE o.ncmDeviceKey = :ncmDeviceKey"),
    @NamedQuery(name = "Stack.listAllItems",
            query = "SELECT p.item FROM StackPlacement p WHERE p.container = :stack"),
    @NamedQuery(name = "Stack.listAllItemsOrderByZ",
            query = "SELECT p.item FROM StackPlacement p WHERE p.container = :stack "
                    + "ORDER BY p.z"),
    @NamedQuery(name = "Stack.listStackPlacementOrderByZ",
            query = "SELECT p FROM StackPlacement p WHERE p.container = :stack ORDER BY p.z")
})
public class Stack extends Device implements DetachedStack, IVolumetric, ICorrelatable {

    private static final long serialVersionUID = 1L;

    private String ncmDeviceKey;

    private double width;

    private double height;

    private double depth;

    /**
     * Gives the stack its model and automatic name.
     */
    public Stack with(StackModel model, String name) {
        setModel(model);
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Gives the stack the model and size of the source stack, and the automatic display and
     * partial names.
     */
    public Stack with(Stack source, String name, String partialName) {
        setModel(source.getModel());
        width = source.getWidth();
        height = source.getHeight();
        depth = source.getDepth();
        setAutoDisplayName(name);
        setAutoPartialName(partialName);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this stack: names and status.
     */
    public Stack with(DetachedStack stack) {
        copyEquipmentState(stack);
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        return "stack";
    }

    @Override
    public String getNcmDeviceKey() {
        return ncmDeviceKey;
    }

    @Override
    public void setNcmDeviceKey(String ncmDeviceKey) {
        this.ncmDeviceKey = ncmDeviceKey;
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
    public double getDepth() {
        return depth;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }
}
