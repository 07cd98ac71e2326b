package com.dalvevan.vnd.api.impl;

import java.util.Map;

/**
 * A provider for tags matched to a protocol related to Ties
 */
public interface LinkTagSourceProvider {
	/**
	 * Get a Map of protocol names to <code>LinkTagSource</code> it provides
	 * @return map of protocol names to LinkTagSources for the purposes of generating Ties and managing tags
	 */
	Map<String, LinkTagSource> getFactoryMap();
}
