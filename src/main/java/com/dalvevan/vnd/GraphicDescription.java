package com.dalvevan.vnd;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where and how a graphic element (icon or text) is drawn: its bounds in pixels (x, y, width w,
 * height h) and its styles by name, e.g. "align" = "left".
 */
public class GraphicDescription implements Serializable
{
    private static final long serialVersionUID = 1L;

    public double x;
    public double y;
    public double w;
    public double h;

    /** Style values by style name, in the order they were added. */
    public Map<String, String> styles = new LinkedHashMap<String, String>();

    /**
     * Sets a style, replacing an earlier value of the same name.
     */
    public void addStyle(String name, String value)
    {
        styles.put(name, value);
    }

    @Override
    public String toString()
    {
        return "GraphicDescription [x=" + x + ", y=" + y + ", w=" + w + ", h=" + h + ", styles=" + styles + "]";
    }
}
