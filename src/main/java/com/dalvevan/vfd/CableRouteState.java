package com.dalvevan.vfd;

import com.dalvevan.search.IState;
import com.dalvevan.vfd.entity.facility.IRaceway;

/**
 * A state of the cable route search: the cable is at a piece of equipment, or in a raceway that it
 * entered at the polyline parameter u (0..1, see CableRouter). States are equal when they are at
 * the same object, whatever the entry parameter, so a route never passes the same raceway twice.
 */
public class CableRouteState implements IState
{
    private final Object object;
    private final double entryParam;

    /**
     * A state at an object (usually equipment); the entry parameter is 0.
     */
    public CableRouteState(Object object)
    {
        this(object, 0.0);
    }

    /**
     * A state in a raceway entered at parameter u.
     */
    public CableRouteState(IRaceway raceway, double entryParam)
    {
        this((Object) raceway, entryParam);
    }

    private CableRouteState(Object object, double entryParam)
    {
        this.object = object;
        this.entryParam = entryParam;
    }

    public Object getObject()
    {
        return object;
    }

    public double getEntryParam()
    {
        return entryParam;
    }

    @Override
    public int hashCode()
    {
        return object == null ? 0 : object.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof CableRouteState))
            return false;
        Object other = ((CableRouteState) obj).object;
        return object == null ? other == null : object.equals(other);
    }

    @Override
    public String toString()
    {
        return "CableRouteState [" + object + " at " + entryParam + "]";
    }
}
