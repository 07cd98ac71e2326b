package com.dalvevan.DataCollection.Models;

import java.io.PrintStream;

/**
 * A logical (layer 2/3) interface of a discovered device, read from a "LogicalInterface" node of
 * its item tree: OBJ_ID is the node's object id, IFINDEX the SNMP interface index, SPEED the
 * bandwidth in bit/s.
 */
public class LogicalInterface
{
    private final ItemTreeNode node;

    /**
     * @param node the interface's node of the item tree.
     */
    public LogicalInterface(ItemTreeNode node)
    {
        this.node = node;
    }

    /**
     * @return the interface index (IFINDEX), or 0 when it is missing or not a number.
     */
    public int getIndex()
    {
        try
        {
            return Integer.parseInt(node.getProperty("IFINDEX", "0").trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * @return the speed (SPEED) in bit/s as text, "0" when unknown.
     */
    public String getSpeed()
    {
        return node.getProperty("SPEED", "0").trim();
    }

    /**
     * @return the property of the interface; "OBJ_ID" gives the object id.
     */
    public String getProperty(String name)
    {
        if ("OBJ_ID".equals(name) && node.getProperty(name) == null)
            return Integer.toString(node.getIndex());
        return node.getProperty(name);
    }

    /**
     * Prints the interface node, indented by level.
     */
    public void list(PrintStream out, int indent)
    {
        node.list(out, indent);
    }

    @Override
    public String toString()
    {
        return "LogicalInterface " + node;
    }
}
