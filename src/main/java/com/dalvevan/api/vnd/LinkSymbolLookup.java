package com.dalvevan.api.vnd;

import java.io.Serializable;

/**
 * One entry of a plugin's link symbol table for a protocol: the symbol used for links of at
 * least the given bandwidth.
 */
public class LinkSymbolLookup implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long minimumBandwidth;
    private final LinkSymbol symbol;

    public LinkSymbolLookup(long minimumBandwidth, LinkSymbol symbol) {
        this.minimumBandwidth = minimumBandwidth;
        this.symbol = symbol;
    }

    public long getMinimumBandwidth() {
        return minimumBandwidth;
    }

    public LinkSymbol getSymbol() {
        return symbol;
    }
}
