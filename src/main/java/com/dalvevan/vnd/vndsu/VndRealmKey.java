/*
 * Identifies an element by a realm string and an id string in "Type:number" form, keeping the
 * parsed type and number alongside them. A key is valid only when its realm matches VND_DOMAIN and
 * its number is positive.
 */
package com.dalvevan.vnd.vndsu;

import java.io.Serializable;

public class VndRealmKey implements Serializable{

    private static final long serialVersionUID = 1L;

    private String realmKeyString;
    private String idString;
    private boolean valid;
    private long id;
    private String type;
    final private String VND_DOMAIN="com.dalvevan.vnd";
    
    public VndRealmKey (String type, long id) {
        this.id = id;
        this.type = type;
        realmKeyString = VND_DOMAIN;
        idString = type+":"+String.valueOf(id);
        valid=true;
    }
            
    /**
     * Examples: ("com.dalvevan.vnd", "NetworkInterface:42") gives type NetworkInterface, id 42 and
     * a valid key. The id string "NetworkInterface" has no colon, so reading parts[1] throws,
     * giving id -1, type "Unknown" and an invalid key.
     */
    public VndRealmKey (String realmKeyString, String idString) {
        this.realmKeyString=realmKeyString;
        this.idString=idString;
        
        try {
            String [] parts = idString.split(":");
            type = parts[0];
            id = Long.parseLong(parts[1]);
        }
        catch (Exception e) {
            id=-1;
            type = "Unknown";
        }
        
        // Confirm it's worth continuing
        if (realmKeyString.equalsIgnoreCase(VND_DOMAIN) && id>0) {
            valid=true;
        }
        else {
            valid=false;
        }
    }
    
    public String getRealmKeyString() { return realmKeyString; }
    public String getIdString() { return idString; }
    public boolean isValid() { return valid; }    
    public String getType() { return type; }
    public long getId() { return id; }
            
    /**
     * Compares only the realm and id strings exactly, including case. The parsed type, id and
     * valid flag are not compared.
     */
    @Override
    @SuppressWarnings("element-type-mismatch")
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final VndRealmKey other = (VndRealmKey) obj;
        if (this.realmKeyString != other.realmKeyString && (this.realmKeyString == null || !this.realmKeyString.equals(other.realmKeyString))) {
            return false;
        }
        if (this.idString != other.idString && (this.idString == null || !this.idString.equals(other.idString))) {
            return false;
        }
        return true;
    }

    /**
     * Built from the same two strings as equals, so keys that are equal always hash alike.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 37 * hash + (this.realmKeyString != null ? this.realmKeyString.hashCode() : 0);
        hash = 37 * hash + (this.idString != null ? this.idString.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return String.format("(%s, %s)", getRealmKeyString(), getIdString());
    }
      
}
