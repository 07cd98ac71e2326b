package com.dalvevan.vnd.rulebase.services;

import com.dalvevan.vfd.entity.facility.Elevation;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

/**
 * One container of an item, as the naming rules see it: the container, the placement that puts
 * the item (or a container below it) there, the container's type name, and where known the
 * elevation of a plan and the slot of a device placement. Two parents are equal when they hold the
 * same container.
 */
public class Parent
{
    private final Object parent;
    private final VfdItemPlacement placement;
    private final String typeName;
    private Elevation elevation;
    private SlotDescription slot;

    /**
     * @param parent the container.
     * @param placement the placement into the container.
     * @param typeName the simple class name of the container, e.g. "Rack".
     */
    public Parent(Object parent, VfdItemPlacement placement, String typeName)
    {
        this.parent = parent;
        this.placement = placement;
        this.typeName = typeName;
    }

    public Object getParent()
    {
        return parent;
    }

    public VfdItemPlacement getPlacement()
    {
        return placement;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public Elevation getElevation()
    {
        return elevation;
    }

    public void setElevation(Elevation elevation)
    {
        this.elevation = elevation;
    }

    public SlotDescription getSlot()
    {
        return slot;
    }

    public void setSlot(SlotDescription slot)
    {
        this.slot = slot;
    }

    @Override
    public int hashCode()
    {
        return parent == null ? 0 : parent.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof Parent))
            return false;
        Object other = ((Parent) obj).parent;
        return parent == null ? other == null : parent.equals(other);
    }

    @Override
    public String toString()
    {
        return "Parent [" + typeName + " " + parent + "]";
    }
}
