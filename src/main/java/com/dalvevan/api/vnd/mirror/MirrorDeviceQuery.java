package com.dalvevan.api.vnd.mirror;

import java.io.Serializable;

/**
 * Selects discovered devices. The text fields match exactly, or as patterns with * and ?; empty
 * fields and "*" match everything. The documentation mode says whether the devices lack a node
 * or a device in the model.
 */
public class MirrorDeviceQuery implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String name;
    private String vendor;
    private String model;
    private String agent;
    private String runId;
    private String jobId;
    private String address;
    private boolean includeDocumentedDeviceRel;
    private boolean includeDocumentedNodeRel;
    private DocMode documentation = DocMode.NO_NODE;

    /**
     * What a discovered device lacks in the model.
     */
    public enum DocMode {
        /** No node is documented for it. */
        NO_NODE,
        /** No device is documented for it. */
        NO_DEVICE
    }

    /**
     * The element type.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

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
     * The discovery run.
     */
    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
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
     * The primary address.
     */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Whether only devices already correlated with a modelled device are selected.
     */
    public boolean isIncludeDocumentedDeviceRel() {
        return includeDocumentedDeviceRel;
    }

    public void setIncludeDocumentedDeviceRel(boolean includeDocumentedDeviceRel) {
        this.includeDocumentedDeviceRel = includeDocumentedDeviceRel;
    }

    /**
     * Whether only devices already correlated with a modelled node are selected.
     */
    public boolean isIncludeDocumentedNodeRel() {
        return includeDocumentedNodeRel;
    }

    public void setIncludeDocumentedNodeRel(boolean includeDocumentedNodeRel) {
        this.includeDocumentedNodeRel = includeDocumentedNodeRel;
    }

    /**
     * Which documentation the devices lack.
     */
    public DocMode getDocumentation() {
        return documentation;
    }

    public void setDocumentation(DocMode documentation) {
        this.documentation = documentation;
    }
}
