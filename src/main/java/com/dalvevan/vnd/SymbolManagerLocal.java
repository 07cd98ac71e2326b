package com.dalvevan.vnd;

import com.dalvevan.api.vnd.LinkSymbol;
import com.dalvevan.api.vnd.LinkSymbolLookup;
import com.dalvevan.api.vnd.Symbol;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.plugin.PluginPreference;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

@Local
public interface SymbolManagerLocal {

    /**
     * Null when no provider, including the "MultiPoint" and "defaultLink" fallbacks, yields a
     * symbol.
     */
    public LinkSymbol getLinkSymbolForLink(Link link, List<PluginPreference> preferences);

    /**
     * Consults only the preferred plugins; null if none of them supplies a symbol.
     */
    public Symbol getSymbolForOffPageNode(List<PluginPreference> preferences);

    public Map<String, Symbol> getAllSymbols();

    public Map<String, List<LinkSymbolLookup>> getAllLinkSymbols();

    public Symbol getSymbolFrom(Template template);

    /**
     * Returns the first match in registry iteration order; null if no plugin knows the name or a
     * provider throws.
     */
    public Symbol getSymbolFrom(String templateName);

    /**
     * This finds a symbol for the given cloudMember choosing
     * from preferences and templates.
     * 
     * Note that this may return null.
     * @param cloudMember
     * @param preferences
     * @return maybe null
     */
    public Symbol getSymbolForCloudMember(CloudMember cloudMember, List<PluginPreference> preferences);
}
