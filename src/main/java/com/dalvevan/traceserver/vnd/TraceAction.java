/*
 * Records how the trace moved into a state: across a link, possibly reversed, or internally within
 * a node, possibly through a bus. It has no setters, so its fields stay as the constructor set
 * them. Finders build one action per transition, and decorators read its link, direction and
 * internal flag to decide what to filter.
 */
package com.dalvevan.traceserver.vnd;

import com.dalvevan.search.IAction;
import com.dalvevan.vnd.entity.network.Bus;
import com.dalvevan.vnd.entity.network.Link;

/**
 * The action here is the action taken to get into the next state.
 */
public class TraceAction implements IAction
{
    /**
     * True for moves inside a node; the internal bandwidth decorator checks a tie's outbound
     * bandwidth when this is set and its inbound bandwidth otherwise.
     */
    private boolean internal;
    /**
     * True when a link is crossed from its Z end to its A end; ExternalConnectionFinder sets it
     * when the state tie's order in the link is greater than the other tie's.
     */
    private boolean reversed;
    private Bus bus;
    private Link link;

    public TraceAction(Link link, boolean reversed, Bus bus, boolean internal)
    {
        this.link = link;
        this.reversed = reversed;
        this.bus = bus;
        this.internal = internal;
    }
    
    public Link getLink() {
        return link;
    }

    public boolean isInternal() {
        return internal;
    }
    
    public boolean isReversed() {
        return reversed;
    }

    public Bus getBus() {
        return bus;
    }
    
    /**
     * Equality covers link, direction and bus but not the internal flag, so two actions that
     * differ only in that flag are equal; the link and bus may be null on either side.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TraceAction other = (TraceAction) obj;
        if (this.link != other.link && (this.link == null || !this.link.equals(other.link))) {
            return false;
        }
        if (this.reversed != other.reversed) {
            return false;
        }
        if (this.bus != other.bus && (this.bus == null || !this.bus.equals(other.bus))) {
            return false;
        }
        return true;
    }

    /**
     * Mixes the same three fields that equals compares, so equal actions always get equal hashes.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + (this.link != null ? this.link.hashCode() : 0);
        hash = 79 * hash + (this.reversed ? 1 : 0);
        hash = 79 * hash + (this.bus != null ? this.bus.hashCode() : 0);
        return hash;
    }

    /**
     * Shows names rather than whole objects, with "none" for a missing link or bus.
     */
    @Override
    public String toString() {
        return String.format("TraceAction link %s, reversed %s, bus %s, internal %s",
            this.link == null ? "none" : this.link.getName(),
            String.valueOf(this.reversed),
            this.bus == null ? "none" : this.bus.getName(),
            String.valueOf(this.internal));
    }
        
}
