/*
 * Adds nothing to Symbol; its type alone marks a symbol for links, as LinkSymbolLookup requires.
 */
package com.dalvevan.api.vnd;

import java.util.List;

/**
 * A {@link Symbol} for drawing links (arcs).
 */
public class LinkSymbol extends Symbol {

    private static final long serialVersionUID = 1L;

    public LinkSymbol(String name, double width, double height, String tooltip, List<SymbolAnnotation> annotations) {
        super(name, width, height, tooltip, annotations);
    }
}
