package com.dalvevan.api.vnd.dto.network;

import java.io.Serializable;

/**
 * A channel used by a circuit path segment on its carrier: at the given depth (0 = outermost), the
 * channel number of the given channel rate.
 */
public interface DetachedCircuitPathChannelAssignment extends Serializable {

    int getDepth();

    int getChannelNumber();

    DetachedChannel getChannel();
}
