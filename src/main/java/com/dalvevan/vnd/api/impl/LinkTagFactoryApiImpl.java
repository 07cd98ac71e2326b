/*
 * Resolves, for each link protocol, the LinkTagSource that builds and parses tags and creates
 * ties. On first use getTagFactory asks the plugin registry for every LinkTagSourceProvider and
 * maps each protocol key in a provider's factory map to that provider. Protocols no plugin claims
 * fall back to the basic tag source. A tag's protocol is the text before its first colon, and the
 * public methods route each call to the source for that protocol.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiLocal;
import com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiRemote;
import com.dalvevan.api.vnd.dto.network.DetachedTie;
import com.dalvevan.vnd.entity.network.ProtocolFacadeLocal;
import com.dalvevan.vnd.pluginmanagement.PluginRegistryLocal;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.apache.log4j.Logger;

@Stateless(name = "LinkTagFactoryApiRemote", mappedName = "com.dalvevan.api.vnd.cloudelement.LinkTagFactoryApiRemote")
@Interceptors ({UnsecuredApiInterceptor.class})
public class LinkTagFactoryApiImpl implements LinkTagFactoryApiLocal, LinkTagFactoryApiRemote {
	private static final Logger log = Logger.getLogger(LinkTagFactoryApiImpl.class);
	
	@EJB
	private PluginRegistryLocal pluginRegistry;
	
	@EJB
	private BasicLinkTagSourceLocal basicLinkTagSource;
	@EJB
	private ProtocolFacadeLocal protocolFacade;
	
	/**
	 * Map of protocol name to the plugin provider of its tag source, built lazily
	 * from the plugin registry
	 */
	private Map<String, LinkTagSourceProvider> providers = null;
	
	/**
	 * Gets the best known tag source for the provided protocol
	 * @param protocol
	 * @return
	 */
	private LinkTagSource getTagFactory(String protocol) {
		if (providers == null) {
			providers = new HashMap<String, LinkTagSourceProvider>();
			log.info("Initializing tag factories");
			for (LinkTagSourceProvider provider : pluginRegistry.<LinkTagSourceProvider>getImplementationsFor( null,LinkTagSourceProvider.class)) {
				if (provider != null) {
					Map<String, LinkTagSource> map = provider.getFactoryMap();
					for (String name : map.keySet()) {
						providers.put(name, provider);
						log.info("   protocol '" + name + "' tags provided by " + provider);
					}
				}
			}
		}
		LinkTagSourceProvider provider = providers.get(protocol);
		if (provider != null) {
			// The source is read from the provider's current factory map on every call, not
			// cached.
			return provider.getFactoryMap().get(protocol);
		}
		
		return basicLinkTagSource;
	}
	
	@Override
	public String makeTag(String protocol, Object... parameters) {
		LinkTagSource source = getTagFactory(protocol);
		return source.makeTag(protocol, parameters);
	}
	
	@Override
	public boolean isUserCreatable(String protocol) {
		LinkTagSource source = getTagFactory(protocol);
		return source.isUserCreatable();
	}
	
	@Override
	public Object[] getParametersFromTag(String tag) {
		String protocol = getProtocolFromTag(tag);
		LinkTagSource source = getTagFactory(protocol);
		return source.getParametersFromTag(tag);
	}
	@Override
	public String getProtocolFromTag(String tag) {
		// Takes the text before the first colon: "ocring:1:2" gives "ocring". A tag without a
		// colon is returned whole.
		return tag.split(":")[0];
	}
	
	@Override
	public String[] getParameterNames(String protocol) {
		LinkTagSource source = getTagFactory(protocol);
		return source.getParameterNames(protocol);
	}
	@Override
	public Class<?>[] getParameterTypes(String protocol) {
		LinkTagSource source = getTagFactory(protocol);
		return source.getParameterTypes(protocol);
	}
	@Override
	public DetachedTie createTie(String tag) {
		String protocol = getProtocolFromTag(tag);
		// The protocol entity is registered when first seen, before any tie for it is created.
		if (protocolFacade.findByName(protocol) == null)
			protocolFacade.create().with(protocol);
		LinkTagSource source = getTagFactory(protocol);
		return source.createTie(tag);
	}
	@Override
	public boolean supportsVlan(String protocol) {
		// Names are compared ignoring case. Every protocol other than these three is reported as
		// supporting VLANs.
		if (protocol.equalsIgnoreCase("Serial")) return false;
		if (protocol.equalsIgnoreCase("OC")) return false;
		if (protocol.equalsIgnoreCase("ocring")) return false;
		return true;
	}
}
