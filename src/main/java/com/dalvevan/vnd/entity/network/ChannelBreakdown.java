/*
 * Records one edge of the channel hierarchy: a parent channel, how many sub channels it holds and
 * the sub channel rate. It owns both many-to-one associations, and with() adds itself to the
 * parent's breakdowns and the sub channel's parents so the in-memory graph matches what is stored.
 * The named queries fetch all edges or the edges at either end.
 */
package com.dalvevan.vnd.entity.network;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.dto.network.DetachedChannelBreakdown;

/**
 * States that a parent channel breaks down into a number of sub channels, e.g. a DS3 into 28
 * DS1s.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "ChannelBreakdown.getAll", query = "SELECT b FROM ChannelBreakdown b"),
    @NamedQuery(name = "ChannelBreakdown.getByParentChannel",
            query = "SELECT b FROM ChannelBreakdown b WHERE b.parentChannel = :parentChannel"),
    @NamedQuery(name = "ChannelBreakdown.getBySubChannel",
            query = "SELECT b FROM ChannelBreakdown b WHERE b.subChannel = :subChannel")
})
public class ChannelBreakdown implements DetachedChannelBreakdown {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ManyToOne
    private Channel parentChannel;

    // A plain int with no range check; zero or negative values are stored as given.
    private int numberSubChannels;

    @Cascade
    @ManyToOne
    private Channel subChannel;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Channel getParentChannel() {
        return parentChannel;
    }

    public int getNumberSubChannels() {
        return numberSubChannels;
    }

    public Channel getSubChannel() {
        return subChannel;
    }

    /**
     * Sets parent, count and sub channel and adds this breakdown to both channels' collections.
     */
    public ChannelBreakdown with(Channel parentChannel, int numberSubChannels, Channel subChannel) {
        this.parentChannel = parentChannel;
        this.numberSubChannels = numberSubChannels;
        this.subChannel = subChannel;
        // A null channel is stored as null and skipped here, so a breakdown can be built while one
        // end is still missing.
        if (parentChannel != null) {
            parentChannel.getBreakdowns().add(this);
        }
        if (subChannel != null) {
            subChannel.getParents().add(this);
        }
        return this;
    }
}
