package com.dalvevan.api.vnd.dto.network;

import java.io.Serializable;

/**
 * A channel used by a circuit path segment on its carrier: at the given depth (0 = outermost), the
 * channel number of the given channel rate.
 */
public class DetachedCircuitPathChannelAssignment implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int depth;
    private final int channelNumber;
    private final DetachedChannel channel;

    public DetachedCircuitPathChannelAssignment(int depth, int channelNumber, DetachedChannel channel) {
        this.depth = depth;
        this.channelNumber = channelNumber;
        this.channel = channel;
    }

    public int getDepth() {
        return depth;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public DetachedChannel getChannel() {
        return channel;
    }
}
