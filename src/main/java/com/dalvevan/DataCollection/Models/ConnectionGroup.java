package com.dalvevan.DataCollection.Models;

/**
 * One end of a discovered connection: a group in the DRM repository whose properties name the
 * device (ROOT_ID) and the logical interface (LIFID) at that end. The groups of the two ends of a
 * connection share a connection id. The index is the group id.
 */
public class ConnectionGroup extends ItemTreeNode
{
    /** Node type of connection groups. */
    private static final String TYPE = "ConnectionGroup";

    /**
     * @param index the group id.
     */
    public ConnectionGroup(int index)
    {
        super(index, TYPE);
    }
}
