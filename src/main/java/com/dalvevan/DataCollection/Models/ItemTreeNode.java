package com.dalvevan.DataCollection.Models;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a discovered item tree in the DRM repository: a device at the root and its parts
 * (modules, ports, logical interfaces ...) below it. Each node has its object id, a type and named
 * string properties.
 */
public class ItemTreeNode
{
    private final int index;
    private final String type;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    private final List<ItemTreeNode> children = new ArrayList<ItemTreeNode>();

    /**
     * @param index the object id of the node.
     * @param type the node type, e.g. "Device" or "LogicalInterface".
     */
    public ItemTreeNode(int index, String type)
    {
        this.index = index;
        this.type = type;
    }

    /**
     * @return the object id of the node.
     */
    public int getIndex()
    {
        return index;
    }

    public String getType()
    {
        return type;
    }

    /**
     * @return the property value, or null when the node does not have it.
     */
    public String getProperty(String name)
    {
        return properties.get(name);
    }

    /**
     * @return the property value, or defaultValue when the node does not have it.
     */
    public String getProperty(String name, String defaultValue)
    {
        String value = properties.get(name);
        return value == null ? defaultValue : value;
    }

    public void setProperty(String name, String value)
    {
        properties.put(name, value);
    }

    /**
     * Appends a child node.
     */
    public void addChild(ItemTreeNode child)
    {
        children.add(child);
    }

    /**
     * @return the child nodes in order, read-only.
     */
    public List<ItemTreeNode> getChildren()
    {
        return Collections.unmodifiableList(children);
    }

    /**
     * Prints the node, its properties and its subtree, indented by level.
     *
     * @param out where to print.
     * @param indent the nesting level of this node.
     */
    public void list(PrintStream out, int indent)
    {
        StringBuilder pad = new StringBuilder();
        for (int i = 0; i < indent; i++)
            pad.append("  ");
        out.println(pad + type + " #" + index);
        for (Map.Entry<String, String> p : properties.entrySet())
            out.println(pad + "  " + p.getKey() + " = " + p.getValue());
        for (ItemTreeNode child : children)
            child.list(out, indent + 1);
    }

    @Override
    public String toString()
    {
        return type + " #" + index + " " + properties;
    }
}
