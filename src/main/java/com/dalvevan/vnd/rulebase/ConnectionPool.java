package com.dalvevan.vnd.rulebase;

import com.dalvevan.vfd.entity.model.CableModel;

/**
 * A number of connections between two port connector types, all made with one cable model.
 */
public class ConnectionPool
{
    private final int count;
    private final CableModel cableModel;

    public ConnectionPool(int count, CableModel cableModel)
    {
        this.count = count;
        this.cableModel = cableModel;
    }

    public int getCount()
    {
        return count;
    }

    public CableModel getCableModel()
    {
        return cableModel;
    }

    @Override
    public String toString()
    {
        return "ConnectionPool [" + count + " x " + cableModel + "]";
    }
}
