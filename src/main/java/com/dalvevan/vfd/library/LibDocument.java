/*
 * Wraps a CouchDB library document with lenient typed readers for its dynamic properties. Each
 * getter fetches a property by name and returns a fixed default when it is absent. A value that
 * already has the wanted Java type is cast; any other value is parsed from its string form. Nested
 * maps come back wrapped in LibMap. A flag kept out of the JSON records whether the document
 * belongs to the custom library or the core one.
 */
package com.dalvevan.vfd.library;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.facility.Gender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jcouchdb.document.BaseDocument;
import org.svenson.JSONProperty;

public class LibDocument extends BaseDocument
{
    private String type;

    private boolean inCustom = false;
    
    /**
     * Left out of the JSON when unset, so a document without a type serializes without that key.
     */
    @JSONProperty(ignoreIfNull = true)
    public String getType()
    {
        return type;
    }
    
    public void setType(String type)
    {
        this.type = type;
    }
    
    public String getString(String name)
    {
        Object val = getProperty(name);
        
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
        Object val = getProperty(name);
        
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
            // A stored Integer 5 goes through toString and becomes 5.0. A non-numeric string such
            // as "abc" throws NumberFormatException.
            return Double.parseDouble(val.toString());
        }
    }
    
    public int getInt(String name)
    {
        Object val = getProperty(name);
        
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
            // A stored Double such as 3.0 reaches this branch, and parseInt rejects "3.0" with
            // NumberFormatException.
            return Integer.parseInt(val.toString());
        }
    }
    
    public long getLong(String name)
    {
        Object val = getProperty(name);
        
        if (val == null)
        {
            return 0;
        }
        else if (val instanceof Long)
        {
            return (Long)val;
        }
        else
        {
            return Long.parseLong(val.toString());
        }
    }    
    
    public boolean getBoolean(String name)
    {
        Object val = getProperty(name);
        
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
            // Any string other than a case-insensitive "true" gives false.
            return Boolean.parseBoolean(val.toString());
        }
    }
    
    public boolean getBoolean(String name, boolean dflt)
    {
        Object val = getProperty(name);
        
        if (val == null)
        {
            return dflt;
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

    @SuppressWarnings("unchecked")
    public List getList(String name)
    {
        Object val = getProperty(name);
        
        if (val == null)
        {
            // An absent property gives null here, not an empty list, so callers must check for it.
            return null;
        }
        else if (val instanceof List)
        {
            return (List)val;
        }
        else
        {
            // A single value that is not a list is wrapped in a one-element list so callers can
            // iterate over it.
            List list = new ArrayList(1);
            list.add(val);
            return list;
        }
    }
    
    public LibMap getMap(String name)
    {
        Object val = getProperty(name);
        
        if ((val == null) || !(val instanceof Map) )
        {
            return null;
        }
        else
        {
            return new LibMap((Map)val);
        }
    }
    
    public Face getFace(String name)
    {
        Object val = getProperty(name);
        
        if (val == null)
        {
            return Face.BACK;
        }
        else
        {
            try
            {
                // Matching ignores case, so "back" maps to BACK. An absent value defaults to BACK,
                // and an unknown name falls back to INTERIOR.
                return Face.valueOf(val.toString().toUpperCase());
            }
            catch (Exception ex)
            {
                return Face.INTERIOR;
            }
        }
    }    
    
    public Gender getGender(String name)
    {
        // Only an exact "M" gives MALE. Anything else, including lowercase "m" or an absent value,
        // gives FEMALE.
        return getString(name).equals("M") ? Gender.MALE : Gender.FEMALE;
    }    

    /**
     * The library flag is excluded from JSON and means core until setLibToCustom(true) is called.
     */
    @JSONProperty(ignore=true)
    public boolean isInCustomLib()
    {
        return inCustom;
    }
    
    @JSONProperty(ignore=true)
    public boolean isInCoreLib()
    {
        return !inCustom;
    }

    @JSONProperty(ignore=true)
    public void setLibToCustom(boolean inCustom)
    {
        this.inCustom = inCustom;
    }
}
