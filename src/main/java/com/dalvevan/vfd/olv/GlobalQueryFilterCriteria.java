package com.dalvevan.vfd.olv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A saved search of the object list view: its name, the object type searched, the conditions,
 * and the revision of the stored document (needed to save over it).
 */
public class GlobalQueryFilterCriteria implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String objectType;
    private String _rev;
    private List<GlobalQueryCondition> conditions = new ArrayList<GlobalQueryCondition>();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getObjectType()
    {
        return objectType;
    }

    public void setObjectType(String objectType)
    {
        this.objectType = objectType;
    }

    /**
     * @return the revision of the stored document, or null when it was never stored.
     */
    public String get_rev()
    {
        return _rev;
    }

    public void set_rev(String _rev)
    {
        this._rev = _rev;
    }

    public List<GlobalQueryCondition> getConditions()
    {
        return conditions;
    }

    public void setConditions(List<GlobalQueryCondition> conditions)
    {
        this.conditions = conditions;
    }
}
