package com.dalvevan.vfd.library.fti;

import java.util.HashMap;
import java.util.Map;

/**
 * The "defaults" object of a full-text index in a design document: option names to values,
 * written to and read from JSON as a plain object.
 */
public class FtiDefaultsMap extends HashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    /**
     * An empty map, as the JSON parser creates it.
     */
    public FtiDefaultsMap()
    {
        super();
    }

    /**
     * @param defaults the options to copy.
     */
    public FtiDefaultsMap(Map<String, Object> defaults)
    {
        super(defaults);
    }
}
