/*
 * Stateless EJB that finds display symbols by asking the SymbolProvider implementations of
 * registered plugins. Most searches try the preferred plugins first, in list order, each found by
 * its full name, and then try every registered plugin; the first non-null answer wins. Cloud
 * members fall back further to symbols found from their templates. Links fall back to a
 * "MultiPoint" lookup for multipoint protocols and then to "defaultLink". The aggregate methods
 * merge every provider's maps, and a plugin met later in the registry order overwrites an earlier
 * plugin on the same key.
 */
package com.dalvevan.vnd;

import com.google.inject.Inject;
import com.dalvevan.api.vnd.LinkSymbol;
import com.dalvevan.api.vnd.LinkSymbolLookup;
import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.api.vnd.Symbol;
import com.dalvevan.api.vnd.SymbolProvider;
import com.dalvevan.api.vnd.exception.ExceptionHelper;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.cloud.Template;
import com.dalvevan.vnd.entity.network.Link;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.ProtocolFacadeLocal;
import com.dalvevan.vnd.entity.plugin.Plugin;
import com.dalvevan.vnd.entity.plugin.PluginPreference;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;

@Stateless
public class SymbolManager implements SymbolManagerLocal {

    private static final Logger log = Logger.getLogger(SymbolManager.class);
    /**
     * Both collaborators carry EJB and Guice injection annotations, so either container can supply
     * them.
     */
    @EJB @Inject
    private PluginRegistryLocal pluginRegistry;
    @EJB @Inject
    private ProtocolFacadeLocal protocolFacade;

    /**
     * The search runs in four stages: preferred plugins, then all plugins, both by lookup name;
     * then symbols found from the member's templates, chosen by preference order; then any one
     * template symbol.
     */
    @Override
    public Symbol getSymbolForCloudMember(CloudMember cloudMember, List<PluginPreference> preferences) {
        // The lookup name is the Node's node type, or the runtime class's simple name when the
        // member is not a Node or its type is null; for example, a Node with a null type is looked
        // up as "Node".
        String nodeType = null;
        if (cloudMember instanceof Node) {
            nodeType = ((Node)cloudMember).getNodeType();
        }
        if (nodeType == null) {
            nodeType = cloudMember.getClass().getSimpleName();
        }
        for (PluginPreference preference : preferences) {
            // A preference naming a plugin that is not in the registry makes p null; it is skipped.
            PluginLocal p = pluginRegistry.getPlugins().get(preference.getPlugin().getFullName());
            if (p == null) {
                continue;
            }
            SymbolProvider sp = (SymbolProvider)p.getImplementationFor(SymbolProvider.class);
            if (sp != null) {
                Symbol s = sp.getSymbol(nodeType);
                if (s != null) {
                    return s;
                }
            }
        }

        //Nothing found in preferred plugin, search all plugins trying any implementation of SymbolProvider
        for (PluginLocal p : pluginRegistry.getPlugins().values()) {
            SymbolProvider sp = (SymbolProvider)p.getImplementationFor(SymbolProvider.class);
            if (sp != null) {
                Symbol s = sp.getSymbol(nodeType);
                if (s != null) {
                    return s;
                }
            }
        }

        // Collecting the templates into a set drops duplicates before any lookups run.
        Set<Template> templates = new HashSet<Template>();
        if (cloudMember != null) {
            templates.addAll(cloudMember.getTemplates());
        }
        // An empty preference list or template set is only logged; the search continues either
        // way.
        if (preferences.size() == 0) {
            log.info("getSymbolForCloudMember: No preferences passed in");
        }
        if (templates.size() == 0) {
            log.warn("getSymbolForCloudMember: No templates on cloudMember");
        }

        // Holds one symbol per template plugin, so a later template from the same plugin
        // overwrites an earlier one. getSymbolFrom searches all plugins, not just the template's
        // own plugin.
        Map<Plugin, Symbol> symbolMap = new HashMap<Plugin, Symbol>();
        for (Template template : templates) {
            Symbol symbol = getSymbolFrom(template);
            if (symbol != null) {
                symbolMap.put(template.getPlugin(), symbol);
            }
        }

        // Preference order chooses among the template symbols; the lookup relies on Plugin
        // equality between preference and template.
        for (PluginPreference pluginPreference : preferences) {
            Symbol symbol = symbolMap.get(pluginPreference.getPlugin());
            if (symbol != null) {
                return symbol;
            }
        }

        if (symbolMap.isEmpty() == false) {
            // No preferred plugin matched, so this returns whichever entry the HashMap yields
            // first.
            return symbolMap.values().iterator().next();
        }

        return null;
    }

    /**
     * Lookup order: preferred plugins by protocol; for a multipoint protocol, all plugins by
     * "MultiPoint"; all plugins by protocol; then all plugins by "defaultLink". Every stage passes
     * the A-to-Z bandwidth. For example, a multipoint link with no "MultiPoint" symbol moves on to
     * its protocol name and then to "defaultLink".
     */
    @Override
    public LinkSymbol getLinkSymbolForLink(Link link, List<PluginPreference> preferences) {

        LinkSymbol lSymbol = null;

        if (preferences.size() == 0) {
            log.warn("getLinkSymbolForLink: Zero preferences passed in");
        }

        // A NullPointerException anywhere in the search ends it; null is then returned.
        // Unregistered preferred plugins are skipped.
        try {
            //use plugin preferences to grab symbol (including bw)
            for (PluginPreference pluginPref : preferences) {
                //get plugin
                PluginLocal p = pluginRegistry.getPlugins().get(pluginPref.getPlugin().getFullName());
                if (p == null) {
                    continue;
                }
                //Next grab our symbol provider
                SymbolProvider symbolProvider = (SymbolProvider)p.getImplementationFor(SymbolProvider.class);
                if (symbolProvider != null) {
                    lSymbol = symbolProvider.getSymbolForLink(link.getProtocol(), link.getAToZBandwidth());
                    if (lSymbol != null) {
                        return lSymbol;
                    }
                }
            }

            // The plugin collection is fetched once and reused by the three fallback passes.
            Collection<PluginLocal> plugins = pluginRegistry.getPlugins().values();
            // ProtocolFacadeLocal decides whether the protocol counts as multipoint; only then is
            // the "MultiPoint" pass tried.
            if (protocolFacade.isProtocolMultiPoint(link.getProtocol())) {
                for (PluginLocal p : plugins) {
                    SymbolProvider symbolProvider = (SymbolProvider)p.getImplementationFor(SymbolProvider.class);
                    if (symbolProvider != null) {
                        lSymbol = symbolProvider.getSymbolForLink("MultiPoint", link.getAToZBandwidth());
                        if (lSymbol != null) {
                            return lSymbol;
                        }
                    }
                }
            }
            for (PluginLocal p : plugins) {
                SymbolProvider symbolProvider = (SymbolProvider)p.getImplementationFor(SymbolProvider.class);
                if (symbolProvider != null) {
                    lSymbol = symbolProvider.getSymbolForLink(link.getProtocol(), link.getAToZBandwidth());
                    if (lSymbol != null) {
                        return lSymbol;
                    }
                }
            }
            log.debug("No link symbol found for link id=" + link.getId() + " protocol=" + link.getProtocol() + " bw=" + link.getAToZBandwidth() + ", using defaultLink");
            for (PluginLocal p : plugins) {
                SymbolProvider symbolProvider = (SymbolProvider)p.getImplementationFor(SymbolProvider.class);
                if (symbolProvider != null) {
                    lSymbol = symbolProvider.getSymbolForLink("defaultLink", link.getAToZBandwidth());
                    if (lSymbol != null) {
                        return lSymbol;
                    }
                }
            }

        } catch (NullPointerException npe) {
            log.debug("Exception geting symbol for link id=" + link.getId() + " protocol=" + link.getProtocol() + " bw=" + link.getAToZBandwidth(), npe);
        }
        // Always null at this point, because every non-null result returns at once.
        return lSymbol;
    }

    /**
     * Consults only the preferred plugins, with no fallback to other plugins; an empty list gives
     * null.
     */
    @Override
    public Symbol getSymbolForOffPageNode(List<PluginPreference> preferences) {
        Symbol symbol = null;
        if (preferences.size() == 0) {
            log.warn("getSymbolForOffPageNode: Zero preferences passed in");
        }

        try {
            for (PluginPreference pluginPref : preferences) {
                PluginLocal p = pluginRegistry.getPlugins().get(pluginPref.getPlugin().getFullName());
                if (p == null) {
                    continue;
                }
                SymbolProvider symbolProvider = (SymbolProvider) p.getImplementationFor(SymbolProvider.class);
                if (symbolProvider != null) {
                    symbol = symbolProvider.getSymbolForOffPageNode();
                    if (symbol != null) {
                        return symbol;
                    }
                }
            }
        } catch (NullPointerException npe) {
            log.debug("No plugin found to provide a symbol for an off page node");
        }
        return symbol; //will be null if we get here.
    }

    /**
     * Returns null for every item.
     */
    public Symbol getSymbolForFacilityView(VfdItem symbol) {
        return null;
    }

    /**
     * Merges every provider's symbols by name; for a name offered by several plugins, the plugin
     * met last in the registry order wins.
     */
    @Override
    public Map<String, Symbol> getAllSymbols() {
        Map<String, Symbol> symbols = new HashMap<String, Symbol>();

        for (PluginLocal p : pluginRegistry.getPlugins().values()) {
            SymbolProvider symbolProvider = (SymbolProvider)p.getImplementationFor(SymbolProvider.class);
            if (symbolProvider != null) {
                symbols.putAll(symbolProvider.getAllSymbols());
            }
        }
        return symbols;
    }

    @Override
    public Map<String, List<LinkSymbolLookup>> getAllLinkSymbols() {
        Map<String, List<LinkSymbolLookup>> lsymbols = new HashMap<String, List<LinkSymbolLookup>>();
        for (PluginLocal p : pluginRegistry.getPlugins().values()) {
            SymbolProvider symbolProvider = (SymbolProvider)p.getImplementationFor(SymbolProvider.class);
            if (symbolProvider != null) {
                Map<String, List<LinkSymbolLookup>> map = symbolProvider.getAllLinkSymbols();
                if (map != null && map.isEmpty() == false) {
                    for (Map.Entry<String, List<LinkSymbolLookup>> ent : map.entrySet()) {
                        lsymbols.put(ent.getKey(), ent.getValue());
                    }
                }
            }
        }
        return lsymbols;
    }
    // Takes a template and returns an equivalent symbol, or null if none is found.

    @Override
    public Symbol getSymbolFrom(Template template) {
        // Delegates by template name only; the template's own plugin plays no part in the search.
        return getSymbolFrom(template.getName());
    }

    /**
     * A convenience method when you actually want a symbol and you have
     * a vendor template.
     */
    @Override
    public Symbol getSymbolFrom(String templateName) {
        // Any exception from the registry or a provider stops the whole search. The root cause
        // found by ExceptionHelper is logged and printed, and null is returned without trying the
        // remaining plugins.
        try {
            for (PluginLocal plugin : pluginRegistry.getPlugins().values()) {
                SymbolProvider symbolProvider = (SymbolProvider) plugin.getImplementationFor(SymbolProvider.class);
                if (symbolProvider != null) {
                    Symbol symbol = symbolProvider.getSymbol(templateName);
                    if (symbol != null) {
                        return symbol;
                    }
                } else {
                    log.debug("getSymbolForNodeType: Did not find symbol provider in " + plugin.getName());
                }
            }
        } catch (Exception ex) {
            Throwable cause = ExceptionHelper.getRootCause(ex);
            log.warn("getSymbolFrom(" + templateName + "): root exception is " + cause);
            cause.printStackTrace();
        }
        return null;
    }
}
