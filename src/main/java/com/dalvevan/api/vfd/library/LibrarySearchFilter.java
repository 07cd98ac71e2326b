package com.dalvevan.api.vfd.library;

import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;

import java.io.Serializable;

/**
 * Criteria of a library spec search: the kind of spec, a name filter (Solr query text), vendor,
 * subtype, stack type, which library, published or draft specs, a result limit and, for cards,
 * the device and slot the card should fit. The with* methods change this filter and return it.
 */
public class LibrarySearchFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The kinds of library spec.
     */
    public enum SpecType {
        Chassis,
        Card,
        PatchPanel,
        Adapter,
        Wallplate,
        Rack,
        Raceway,
        VerticalRaceway,
        Cable,
        Antenna,
        Frame,
        Stack
    }

    private SpecType specType;
    private String nameFilter;
    private String vendorName;
    private String subtype = "";
    private String stackType = "";
    private WhichLib whichLib = WhichLib.BOTH;
    private boolean published = true;
    private int limit = 0;
    private DetachedDevice device;
    private Integer slotNumber;

    public LibrarySearchFilter(SpecType specType) {
        this.specType = specType;
    }

    public static LibrarySearchFilter createChassisFilter(String nameFilter) {
        return new LibrarySearchFilter(SpecType.Chassis).withNameFilter(nameFilter);
    }

    public static LibrarySearchFilter createCardFilter(String nameFilter) {
        return new LibrarySearchFilter(SpecType.Card).withNameFilter(nameFilter);
    }

    /**
     * A card search limited to cards that fit the given slot of the given device.
     */
    public static LibrarySearchFilter createCardFilter(String nameFilter, DetachedDevice device, Integer slotNumber) {
        return createCardFilter(nameFilter).withCardContext(device, slotNumber);
    }

    public static LibrarySearchFilter createPatchPanelFilter(String nameFilter) {
        return new LibrarySearchFilter(SpecType.PatchPanel).withNameFilter(nameFilter);
    }

    public static LibrarySearchFilter createAdapterFilter(String nameFilter) {
        return new LibrarySearchFilter(SpecType.Adapter).withNameFilter(nameFilter);
    }

    public static LibrarySearchFilter createWallplateFilter(String nameFilter) {
        return new LibrarySearchFilter(SpecType.Wallplate).withNameFilter(nameFilter);
    }

    public static LibrarySearchFilter createRackFilter(String nameFilter) {
        return new LibrarySearchFilter(SpecType.Rack).withNameFilter(nameFilter);
    }

    public static LibrarySearchFilter createRacewayFilter(String nameFilter) {
        return new LibrarySearchFilter(SpecType.Raceway).withNameFilter(nameFilter);
    }

    public static LibrarySearchFilter createVerticalRacewayFilter(String nameFilter) {
        return new LibrarySearchFilter(SpecType.VerticalRaceway).withNameFilter(nameFilter);
    }

    public static LibrarySearchFilter createCableFilter(String nameFilter) {
        return new LibrarySearchFilter(SpecType.Cable).withNameFilter(nameFilter);
    }

    public static LibrarySearchFilter createAntennaFilter(String nameFilter) {
        return new LibrarySearchFilter(SpecType.Antenna).withNameFilter(nameFilter);
    }

    public static LibrarySearchFilter createFrameFilter(String nameFilter) {
        return new LibrarySearchFilter(SpecType.Frame).withNameFilter(nameFilter);
    }

    public static LibrarySearchFilter createStackFilter(String nameFilter) {
        return new LibrarySearchFilter(SpecType.Stack).withNameFilter(nameFilter);
    }

    public LibrarySearchFilter withNameFilter(String nameFilter) {
        this.nameFilter = nameFilter;
        return this;
    }

    public LibrarySearchFilter withVendorName(String vendorName) {
        this.vendorName = vendorName;
        return this;
    }

    /**
     * A null subtype means any subtype.
     */
    public LibrarySearchFilter withSubtype(String subtype) {
        this.subtype = subtype == null ? "" : subtype;
        return this;
    }

    /**
     * A null stack type means any stack type.
     */
    public LibrarySearchFilter withStackType(String stackType) {
        this.stackType = stackType == null ? "" : stackType;
        return this;
    }

    /**
     * A null library means both.
     */
    public LibrarySearchFilter withWhichLib(WhichLib whichLib) {
        this.whichLib = whichLib == null ? WhichLib.BOTH : whichLib;
        return this;
    }

    /**
     * True to search published specs, false to search drafts.
     */
    public LibrarySearchFilter withPublished(boolean published) {
        this.published = published;
        return this;
    }

    /**
     * At most limit results; 0 or less means the search's default.
     */
    public LibrarySearchFilter withLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * The device and slot a card must fit; a null slot number means any slot of the device.
     */
    public LibrarySearchFilter withCardContext(DetachedDevice device, Integer slotNumber) {
        this.device = device;
        this.slotNumber = slotNumber;
        return this;
    }

    public SpecType getSpecType() {
        return specType;
    }

    public String getNameFilter() {
        return nameFilter;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getStackType() {
        return stackType;
    }

    public WhichLib getWhichLib() {
        return whichLib;
    }

    /**
     * True (the default) to search published specs, false to search drafts.
     */
    public boolean getPublished() {
        return published;
    }

    public int getLimit() {
        return limit;
    }

    public DetachedDevice getDevice() {
        return device;
    }

    public Integer getSlotNumber() {
        return slotNumber;
    }

    @Override
    public String toString() {
        return "LibrarySearchFilter[specType=" + specType + ", nameFilter=" + nameFilter + ", vendorName=" + vendorName
                + ", subtype=" + subtype + ", stackType=" + stackType + ", whichLib=" + whichLib + ", published=" + published
                + ", limit=" + limit + ", device=" + (device == null ? null : device.getId()) + ", slotNumber=" + slotNumber + "]";
    }
}
