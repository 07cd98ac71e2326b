package com.dalvevan.api.vnd.mirror;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A device found by network discovery, with what the discovery database knows about it and the
 * model elements suggested for it.
 */
public class MirrorDevice implements Serializable, Comparable<MirrorDevice> {

    private static final long serialVersionUID = 1L;

    /**
     * The columns of the discovery database's element dimension that can be shown as discovered
     * attributes (see {@link #getValue(String)}).
     */
    public static final String[] ALL_ELEMENT_DIM_COLUMNS = {
        "element_key",
        "element_type",
        "vendor",
        "manufacturer",
        "spec_name",
        "serial_number",
        "hardware_version",
        "software_version",
        "description"
    };

    private Long ncmPrimaryKey;
    private String ncmDeviceKey;
    private String ncmElementKey;
    private String elementType;
    private String name;
    private String address;
    private String macAddress;
    private String maskAddress;
    private String vendor;
    private String model;
    private String agent;
    private String jobId;
    private Long failedAttempts;
    private String lastDiscoveryDate;
    private long nrmDeviceId;
    private long nrmNodeId;
    private String stack;
    private List<Suggestion> suggestions;
    private Map<String, Object> otherAttributes;

    /**
     * The primary key of the device in the discovery (NCM) database.
     */
    public Long getNcmPrimaryKey() {
        return ncmPrimaryKey;
    }

    public void setNcmPrimaryKey(Long ncmPrimaryKey) {
        this.ncmPrimaryKey = ncmPrimaryKey;
    }

    /**
     * The natural key of the device in the discovery (NCM) database.
     */
    public String getNcmDeviceKey() {
        return ncmDeviceKey;
    }

    public void setNcmDeviceKey(String ncmDeviceKey) {
        this.ncmDeviceKey = ncmDeviceKey;
    }

    /**
     * The natural key of its element in the discovery (NCM) database.
     */
    public String getNcmElementKey() {
        return ncmElementKey;
    }

    public void setNcmElementKey(String ncmElementKey) {
        this.ncmElementKey = ncmElementKey;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The primary address.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The primary MAC address.
     */
    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * The address mask.
     */
    public String getMaskAddress() {
        return maskAddress;
    }

    public void setMaskAddress(String maskAddress) {
        this.maskAddress = maskAddress;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    /**
     * The model (spec) name, or null if unknown.
     */
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * The discovery agent.
     */
    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    /**
     * The discovery job.
     */
    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    /**
     * The number of failed discovery attempts.
     */
    public Long getFailedAttempts() {
        return failedAttempts;
    }

    public void setFailedAttempts(Long failedAttempts) {
        this.failedAttempts = failedAttempts;
    }

    /**
     * The date the device was last seen.
     */
    public String getLastDiscoveryDate() {
        return lastDiscoveryDate;
    }

    public void setLastDiscoveryDate(String lastDiscoveryDate) {
        this.lastDiscoveryDate = lastDiscoveryDate;
    }

    /**
     * The id of the device correlated with it, or 0.
     */
    public long getNrmDeviceId() {
        return nrmDeviceId;
    }

    public void setNrmDeviceId(long nrmDeviceId) {
        this.nrmDeviceId = nrmDeviceId;
    }

    /**
     * The id of the node correlated with it, or 0.
     */
    public long getNrmNodeId() {
        return nrmNodeId;
    }

    public void setNrmNodeId(long nrmNodeId) {
        this.nrmNodeId = nrmNodeId;
    }

    /**
     * The natural key of the stack the device belongs to, or null.
     */
    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    /**
     * The model elements suggested for correlation.
     */
    public List<Suggestion> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    /**
     * The values of the {@link #ALL_ELEMENT_DIM_COLUMNS}.
     */
    public Map<String, Object> getOtherAttributes() {
        return otherAttributes;
    }

    public void setOtherAttributes(Map<String, Object> otherAttributes) {
        this.otherAttributes = otherAttributes;
    }

    /**
     * The value of a discovered attribute: one of the named attributes (IP_Address, Name,
     * Spec_Name, Mac_Address, Mask_Address, Agent, Last_Discovery_Date, Failed_Attempts, ignoring
     * case) or one of the {@link #ALL_ELEMENT_DIM_COLUMNS}; null if unknown.
     */
    public Object getValue(String attribute) {
        if (attribute == null) {
            return null;
        }
        String a = attribute.toLowerCase();
        if (a.equals("ip_address")) {
            return address;
        } else if (a.equals("name")) {
            return name;
        } else if (a.equals("spec_name")) {
            return model;
        } else if (a.equals("mac_address")) {
            return macAddress;
        } else if (a.equals("mask_address")) {
            return maskAddress;
        } else if (a.equals("agent")) {
            return agent;
        } else if (a.equals("last_discovery_date")) {
            return lastDiscoveryDate;
        } else if (a.equals("failed_attempts")) {
            return failedAttempts;
        }
        if (otherAttributes == null) {
            return null;
        }
        if (otherAttributes.containsKey(attribute)) {
            return otherAttributes.get(attribute);
        }
        if (otherAttributes.containsKey(a)) {
            return otherAttributes.get(a);
        }
        return otherAttributes.get(attribute.toUpperCase());
    }

    /**
     * Orders devices by name, ignoring case (unnamed devices first), then by device key.
     */
    @Override
    public int compareTo(MirrorDevice o) {
        int c = compare(name, o.name);
        return c != 0 ? c : compare(ncmDeviceKey, o.ncmDeviceKey);
    }

    private static int compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareToIgnoreCase(b);
    }

    @Override
    public String toString() {
        return "MirrorDevice[" + name + " " + ncmDeviceKey + "]";
    }
}
