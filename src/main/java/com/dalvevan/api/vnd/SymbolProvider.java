package com.dalvevan.api.vnd;

import java.util.List;
import java.util.Map;

/**
 * Supplied by a plugin: the symbols it draws elements with.
 */
public interface SymbolProvider {

    /**
     * Returns the symbol with the given name (a node type, template or class name), or null.
     */
    Symbol getSymbol(String name);

    /**
     * Returns the symbol for links of the given protocol and bandwidth, or null.
     */
    LinkSymbol getSymbolForLink(String protocol, long bandwidth);

    /**
     * Returns the symbol for nodes shown off-page, or null.
     */
    Symbol getSymbolForOffPageNode();

    /**
     * All of the provider's symbols, by name.
     */
    Map<String, Symbol> getAllSymbols();

    /**
     * The provider's link symbol tables, by protocol.
     */
    Map<String, List<LinkSymbolLookup>> getAllLinkSymbols();
}
