/*
 * Extends BaseChannelDto, which keeps the id and name passed through super, and adds a bandwidth
 * and the list of breakdowns saying which sub-channels fit inside this channel type. The breakdown
 * list is stored by reference, not copied.
 */
package com.dalvevan.vnd.circuit.dto;

import java.util.List;

/**
 * A channel type with its bandwidth and its breakdowns into sub-channels.
 */
public class ChannelDto extends BaseChannelDto {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so it reads 0 when unset; this class fixes no unit for it.
     */
    private long bandwidth;
    private List<ChannelBreakdownDto> breakdowns;

    public ChannelDto() {
    }

    public ChannelDto(Long id, String name, long bandwidth, List<ChannelBreakdownDto> breakdowns) {
        super(id, name);
        this.bandwidth = bandwidth;
        this.breakdowns = breakdowns;
    }

    public long getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(long bandwidth) {
        this.bandwidth = bandwidth;
    }

    public List<ChannelBreakdownDto> getBreakdowns() {
        return breakdowns;
    }

    public void setBreakdowns(List<ChannelBreakdownDto> breakdowns) {
        this.breakdowns = breakdowns;
    }

    @Override
    public String toString() {
        // Reads id and name through the inherited getters because those fields live in
        // BaseChannelDto.
        return "ChannelDto[id=" + getId() + ", name=" + getName() + ", bandwidth=" + bandwidth
                + ", breakdowns=" + breakdowns + "]";
    }
}
