/*
 * Creates a T1 channel and a T3 channel broken down into T1s through the Local view. It then
 * checks that an overfull breakdown and a cyclic one are each refused with an EJBException whose
 * cause states the rule, and that a valid update replaces the subchannel count.
 */
package com.dalvevan.vnd.circuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvevan.Start;
import com.dalvevan.vnd.circuit.dto.ChannelBreakdownDto;
import com.dalvevan.vnd.circuit.dto.ChannelDto;

import java.util.Collections;
import java.util.List;

import javax.ejb.EJBException;

import org.junit.Test;

/**
 * Channel rates and their breakdowns through ChannelLogic's Local view (its callers are the
 * circuit web pages).
 */
public class ChannelTest {

    /**
     * Builds a channel DTO with no id. A null sub gives null breakdowns; otherwise the channel
     * gets a single breakdown of count subchannels of the channel whose id is sub.
     */
    static ChannelDto channel(String name, long bandwidth, Long sub, int count) {
        List<ChannelBreakdownDto> breakdowns = sub == null ? null
                : Collections.singletonList(new ChannelBreakdownDto(0, 0, sub, null, count));
        return new ChannelDto(null, name, bandwidth, breakdowns);
    }

    @Test
    public void aChannelBreaksDownIntoSubchannelsThatFitAndFormNoCycle() throws Exception {
        ChannelLogicLocal channels = (ChannelLogicLocal) Start.boot().getContext()
                .lookup("java:global/dalvevan/ChannelLogic!com.dalvevan.vnd.circuit.ChannelLogicLocal");
        ChannelDto t1 = channels.createChannel(channel("T1 rate", 1544000L, null, 0));
        // T3 gets one breakdown of 28 T1s: 28 × 1,544,000 = 43,232,000 bps, which fits under
        // 44,736,000.
        ChannelDto t3 = channels.createChannel(channel("T3 rate", 44736000L, t1.getId(), 28));
        ChannelBreakdownDto breakdown = channels.getChannelById(t3.getId()).getBreakdowns().get(0);
        assertEquals(28, breakdown.getNumberOfSubchannels());
        assertEquals("T1 rate", breakdown.getSubchannelName());

        try {
            // 29 × 1,544,000 = 44,776,000 bps, which is 40,000 above the T3 rate, so this is
            // refused.
            channels.createChannel(channel("T3 overfull", 44736000L, t1.getId(), 29));
            fail("29 T1s exceed a T3");
        } catch (EJBException refused) {
            // The container wraps the bean's exception in EJBException, so the rule's message is
            // read from the cause.
            assertTrue(refused.getCause().getMessage().contains("must not exceed the parent bandwidth"));
        }
        try {
            ChannelDto loop = channel("T1 rate", 1544000L, t3.getId(), 1);
            // Giving the DTO t1's id makes this an update of T1 that would carry T3, while T3
            // already carries T1.
            loop.setId(t1.getId());
            channels.updateChannel(loop);
            fail("a T1 carrying the T3 that carries it");
        } catch (EJBException refused) {
            assertTrue(refused.getCause().getMessage().contains("cycle"));
        }
        // The refused update must leave T1 with no breakdowns.
        assertTrue(channels.getChannelById(t1.getId()).getBreakdowns().isEmpty());

        ChannelDto t3Again = channel("T3 rate", 44736000L, t1.getId(), 14);
        t3Again.setId(t3.getId());
        // An update that keeps the id replaces the breakdown, so the count drops from 28 to 14.
        channels.updateChannel(t3Again);
        assertEquals(14, channels.getChannelById(t3.getId()).getBreakdowns().get(0).getNumberOfSubchannels());
    }
}
