package com.dalvevan.vnd;

import com.dalvevan.api.util.Pair;

/**
 * A pair of cloud members joined by a link as seen from a cloud. A "vapour" link stands for a
 * connection that runs through elements outside the cloud rather than a single link.
 */
public class AggregatedLinkPair<A, B> extends Pair<A, B>
{
    private final boolean vapourLink;

    /**
     * A pair joined by a real link.
     */
    public AggregatedLinkPair(A a, B b)
    {
        this(a, b, false);
    }

    public AggregatedLinkPair(A a, B b, boolean vapourLink)
    {
        super(a, b);
        this.vapourLink = vapourLink;
    }

    public boolean isVapourLink()
    {
        return vapourLink;
    }
}
