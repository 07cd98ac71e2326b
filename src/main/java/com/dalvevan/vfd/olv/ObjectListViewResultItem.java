package com.dalvevan.vfd.olv;

import java.io.Serializable;
import java.util.List;

/**
 * One object found for the object list view: its id, its entity type (dtype) and subtype, and the
 * hierarchy indicators that place it under its containers (e.g. "12:40:57").
 */
public class ObjectListViewResultItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String dtype;
    private final String subtype;
    private List<String> hierarchyIndicators;

    public ObjectListViewResultItem(Long id, String dtype, String subtype, List<String> hierarchyIndicators)
    {
        this.id = id;
        this.dtype = dtype;
        this.subtype = subtype;
        this.hierarchyIndicators = hierarchyIndicators;
    }

    public Long getId()
    {
        return id;
    }

    public String getDtype()
    {
        return dtype;
    }

    public String getSubtype()
    {
        return subtype;
    }

    /**
     * @return the indicators themselves, so changes to the list change this item.
     */
    public List<String> getHierarchyIndicators()
    {
        return hierarchyIndicators;
    }

    public void setHierarchyIndicators(List<String> hierarchyIndicators)
    {
        this.hierarchyIndicators = hierarchyIndicators;
    }

    @Override
    public String toString()
    {
        return "ObjectListViewResultItem [" + id + " " + dtype + "/" + subtype + " " + hierarchyIndicators + "]";
    }
}
