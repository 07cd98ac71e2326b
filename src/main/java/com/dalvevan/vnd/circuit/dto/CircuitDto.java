/*
 * Serializable transfer object for a circuit. The seven-argument constructor fills the identity,
 * type, channel and classification fields, while the A and Z bindings and the mixin data are set
 * only through setters and stay null otherwise. Two identifiers coexist, a Long id and a String
 * circuitId. Nested DTOs and collections are kept by reference.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * A circuit (or a plain link) as the circuit UI sees it: ids, name, type, channel, channel count,
 * classifications, the A and Z bindings and the mixin values by mixin and attribute name.
 */
public class CircuitDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, null until set; separate from the textual circuitId below.
     */
    private Long id;
    private String circuitId;
    private String circuitName;
    private String circuitType;
    private ChannelDto channel;
    /**
     * Primitive count, 0 when unset; it is not derived from channel.
     */
    private int numberOfChannels;
    /**
     * A Set, so duplicates collapse according to ClassificationDto.equals, which compares id and
     * name together.
     */
    private Set<ClassificationDto> classifications;
    private LocationBindingDto aBinding;
    private LocationBindingDto zBinding;
    /**
     * Outer key is the mixin name and inner key the attribute name, e.g. mixinData.get(m).get(a)
     * is the value of attribute a of mixin m; with standard maps either lookup gives null for an
     * absent key, and the whole map is null until set.
     */
    private Map<String, Map<String, MixinValueDto>> mixinData;

    public CircuitDto() {
    }

    public CircuitDto(Long id, String circuitId, String circuitName, String circuitType, ChannelDto channel,
            int numberOfChannels, Set<ClassificationDto> classifications) {
        this.id = id;
        this.circuitId = circuitId;
        this.circuitName = circuitName;
        this.circuitType = circuitType;
        this.channel = channel;
        this.numberOfChannels = numberOfChannels;
        this.classifications = classifications;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCircuitId() {
        return circuitId;
    }

    public void setCircuitId(String circuitId) {
        this.circuitId = circuitId;
    }

    public String getCircuitName() {
        return circuitName;
    }

    public void setCircuitName(String circuitName) {
        this.circuitName = circuitName;
    }

    public String getCircuitType() {
        return circuitType;
    }

    public void setCircuitType(String circuitType) {
        this.circuitType = circuitType;
    }

    public ChannelDto getChannel() {
        return channel;
    }

    public void setChannel(ChannelDto channel) {
        this.channel = channel;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }

    public void setNumberOfChannels(int numberOfChannels) {
        this.numberOfChannels = numberOfChannels;
    }

    public Set<ClassificationDto> getClassifications() {
        return classifications;
    }

    public void setClassifications(Set<ClassificationDto> classifications) {
        this.classifications = classifications;
    }

    /**
     * Under JavaBeans naming, getABinding maps to the property ABinding rather than aBinding,
     * because the first two letters after get are both upper case.
     */
    public LocationBindingDto getABinding() {
        return aBinding;
    }

    public void setABinding(LocationBindingDto aBinding) {
        this.aBinding = aBinding;
    }

    public LocationBindingDto getZBinding() {
        return zBinding;
    }

    public void setZBinding(LocationBindingDto zBinding) {
        this.zBinding = zBinding;
    }

    public Map<String, Map<String, MixinValueDto>> getMixinData() {
        return mixinData;
    }

    public void setMixinData(Map<String, Map<String, MixinValueDto>> mixinData) {
        this.mixinData = mixinData;
    }

    @Override
    public String toString() {
        // Omits classifications and mixinData from the output.
        return "CircuitDto[id=" + id + ", circuitId=" + circuitId + ", circuitName=" + circuitName
                + ", circuitType=" + circuitType + ", channel=" + channel
                + ", numberOfChannels=" + numberOfChannels + ", aBinding=" + aBinding
                + ", zBinding=" + zBinding + "]";
    }
}
