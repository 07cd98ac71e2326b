/*
 * Holds one step of a sublink's nested channel assignment: a depth, the channel number used at
 * that depth and the channel rate. A sublink with several levels has one row per depth. The single
 * named query returns all rows unfiltered and unordered.
 */
package com.dalvevan.vnd.entity.network;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;

/**
 * One level of the channel assignment of a sublink: at the given depth (0 = outermost), the
 * circuit uses channel number channelNumber of the given channel rate.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Channelization.getAll", query = "SELECT c FROM Channelization c")
})
public class Channelization implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    // Orders the levels within one sublink; depth 0 is the outermost channel, so a DS1 inside a
    // DS3 is depth 0 for the DS3 and depth 1 for the DS1.
    private int depth;

    private int channelNumber;

    @ManyToOne
    private Channel channel;

    @Cascade
    @ManyToOne
    private Sublink sublink;

    public Long getId() {
        return id;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Sublink getSublink() {
        return sublink;
    }

    public void setSublink(Sublink sublink) {
        this.sublink = sublink;
    }

    /**
     * Sets depth (the sequence within the sublink), channel number, channel and sublink.
     */
    public Channelization with(int depth, int channelNumber, Channel channel, Sublink sublink) {
        // Only the four fields are set; unlike the other with() methods here, no collection on the
        // sublink or the channel is updated.
        this.depth = depth;
        this.channelNumber = channelNumber;
        this.channel = channel;
        this.sublink = sublink;
        return this;
    }
}
