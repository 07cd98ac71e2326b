package com.dalvevan.vfd.library;

import java.io.Serializable;

/**
 * A vendor of the equipment library and the number of specs that name it.
 */
public class VendorData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private int count;

    public VendorData(String name, int count)
    {
        this.name = name;
        this.count = count;
    }

    public String getName()
    {
        return name;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    @Override
    public String toString()
    {
        return "VendorData [" + name + " " + count + "]";
    }
}
