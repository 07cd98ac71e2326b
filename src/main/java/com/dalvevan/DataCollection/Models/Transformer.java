package com.dalvevan.DataCollection.Models;

/**
 * Reads the parts of a discovered device out of its item tree.
 */
public class Transformer
{
    /** Node type of logical interfaces. */
    private static final String LOGICAL_INTERFACE = "LogicalInterface";

    private final ItemTreeNode device;

    /**
     * @param device the root node of the device's item tree.
     */
    public Transformer(ItemTreeNode device)
    {
        this.device = device;
    }

    /**
     * @return the logical interfaces found anywhere below the device, in tree order.
     */
    public LogicalInterfaces getLogicalInterfaces()
    {
        LogicalInterfaces result = new LogicalInterfaces();
        collect(device, result);
        return result;
    }

    private void collect(ItemTreeNode node, LogicalInterfaces result)
    {
        if (node == null)
            return;
        if (LOGICAL_INTERFACE.equals(node.getType()))
            result.add(new LogicalInterface(node));
        for (ItemTreeNode child : node.getChildren())
            collect(child, result);
    }
}
