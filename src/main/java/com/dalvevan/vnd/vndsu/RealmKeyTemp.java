package com.dalvevan.vnd.vndsu;

import java.io.Serializable;

/**
 * A realm and an id string naming an object in that realm, as a VLAN request carries them, e.g.
 * realm "com.dalvevan.vnd" and id "NetworkInterface:42".
 */
public class RealmKeyTemp implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String realm;
    private String id;

    public RealmKeyTemp(String realm, String id)
    {
        this.realm = realm;
        this.id = id;
    }

    public String getRealm()
    {
        return realm;
    }

    public String getId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return realm + "/" + id;
    }
}
