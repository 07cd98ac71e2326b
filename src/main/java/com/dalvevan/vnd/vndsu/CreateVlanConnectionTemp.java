/*
 * Mutable holder for two RealmKeyTemp keys, an address, a site name and a list of strings. The
 * constructor sets all five fields and each field has its own getter and setter. Nothing is
 * validated.
 */
package com.dalvevan.vnd.vndsu;

import java.util.List;

public class CreateVlanConnectionTemp {

    protected RealmKeyTemp ptpRealmKey;
    protected String ptpAddress;
    protected String site;
    protected List<String> list;
    protected RealmKeyTemp externalRealmKey;

    /**
     * Arguments are stored as given, so null is accepted for any of them.
     */
    public CreateVlanConnectionTemp(RealmKeyTemp ptpRealmKey, String ptpAddress, String site, List<String> list, RealmKeyTemp externalRealmKey) {
        this.ptpRealmKey = ptpRealmKey;
        this.ptpAddress = ptpAddress;
        this.site = site;
        // The caller's list is kept by reference, not copied, so later changes to it show through
        // here.
        this.list = list;
        this.externalRealmKey = externalRealmKey;
    }

    public RealmKeyTemp getExternalRealmKey() {
        return externalRealmKey;
    }

    public void setExternalRealmKey(RealmKeyTemp externalRealmKey) {
        this.externalRealmKey = externalRealmKey;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public String getPtpAddress() {
        return ptpAddress;
    }

    public void setPtpAddress(String ptpAddress) {
        this.ptpAddress = ptpAddress;
    }

    public RealmKeyTemp getPtpRealmKey() {
        return ptpRealmKey;
    }

    public void setPtpRealmKey(RealmKeyTemp ptpRealmKey) {
        this.ptpRealmKey = ptpRealmKey;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }
    
    
}
