/*
 * Gives the same lenient typed access as LibDocument to a nested raw map, so a library document
 * can be read level by level through getMap. Values are looked up by name. Absent ones get fixed
 * defaults, values of the wanted type are cast, and others are parsed from their string form.
 */
package com.dalvevan.vfd.library;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.facility.Gender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LibMap
{
    private Map map;
    
    public LibMap(Map map)
    {
        // The map is held by reference, not copied, so reads see any later changes its owner
        // makes.
        this.map = map;
    }
    
    public boolean containsKey(String name)
    {
        return map.containsKey(name);
    }
    
    public Object get(String name)
    {
        return map.get(name);
    }
    
    public String getString(String name)
    {
        Object val = map.get(name);
        
        if (val == null)
        {
            return "";
        }
        else
        {
            return val.toString();
        }
    }    
    
    public double getDouble(String name)
    {
        Object val = map.get(name);
        
        if (val == null)
        {
            return 0.0;
        }
        else if (val instanceof Double)
        {
            return (Double)val;
        }
        else
        {
            return Double.parseDouble(val.toString());
        }
    }
    
    public int getInt(String name)
    {
        Object val = map.get(name);
        
        if (val == null)
        {
            return 0;
        }
        else if (val instanceof Integer)
        {
            return (Integer)val;
        }
        else
        {
            // A stored Double such as 2.5 reaches this branch, and parseInt rejects "2.5" with
            // NumberFormatException.
            return Integer.parseInt(val.toString());
        }
    }
    
    public boolean getBoolean(String name)
    {
        Object val = map.get(name);
        
        if (val == null)
        {
            return false;
        }
        else if (val instanceof Boolean)
        {
            return (Boolean)val;
        }
        else
        {
            return Boolean.parseBoolean(val.toString());
        }
    }    

    public LibMap getMap(String name)
    {
        Object val = map.get(name);
        
        if ((val == null) || !(val instanceof Map) )
        {
            return null;
        }
        else
        {
            return new LibMap((Map)val);
        }
    }
    
    public List getList(String name)
    {
        Object val = map.get(name);
        
        if (val == null)
        {
            return null;
        }
        else if (val instanceof List)
        {
            return (List)val;
        }
        else if (val instanceof Set)
        {
            // Unlike LibDocument.getList, a Set is copied into a new list in the set's iteration
            // order.
            return new ArrayList((Set)val);
        }
        else
        {
            List list = new ArrayList(1);
            list.add(val);
            return list;
        }
    }   
    
    public Face getFace(String name)
    {
        Object val = map.get(name);
        
        if (val == null)
        {
            return Face.BACK;
        }
        else
        {
            try
            {
                return Face.valueOf(val.toString().toUpperCase());
            }
            catch (Exception ex)
            {
                // An unrecognized face name falls back to INTERIOR, while an absent value gives
                // BACK.
                return Face.INTERIOR;
            }
        }
    }

    public Gender getGender(String name)
    {
        // Unlike LibDocument.getGender, only an exact "F" gives FEMALE. Any other string,
        // including the "" read for an absent value, gives X.
        if      (getString(name).equals("M"))
            return Gender.MALE; 
        else if (getString(name).equals("F"))
            return Gender.FEMALE; 
        else
            return Gender.X; 
    }

    public Set getKeys()
    {
        // Returns the live key-set view of the wrapped map, not a copy.
        return map.keySet();
    }
}
