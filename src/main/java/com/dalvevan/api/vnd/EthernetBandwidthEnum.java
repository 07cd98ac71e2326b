package com.dalvevan.api.vnd;

/**
 * Standard Ethernet rates, in bits per second.
 */
public enum EthernetBandwidthEnum {
    ETHERNET10g(10000000000L);

    private final long bandwidth;

    EthernetBandwidthEnum(long bandwidth) {
        this.bandwidth = bandwidth;
    }

    /**
     * The rate in bits per second.
     */
    public long getBandwidth() {
        return bandwidth;
    }
}
