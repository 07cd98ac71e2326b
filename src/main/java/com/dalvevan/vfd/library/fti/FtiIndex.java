/*
 * Holds one full-text index definition, its index string and defaults map, both exposed to svenson
 * as JSON properties; defaults start as an empty map rather than null.
 */
package com.dalvevan.vfd.library.fti;

import java.util.HashMap;

import org.svenson.JSONProperty;

/**
 * Class representing a full text index in a design document.
 *
 */
public class FtiIndex {
	private String index;
	private FtiDefaultsMap defaults = new FtiDefaultsMap(new HashMap<String, Object>());


	@JSONProperty
	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	
	@JSONProperty()
	public FtiDefaultsMap getDefaults() {
		return defaults;
	}

	public void setDefaults(FtiDefaultsMap defaults) {
		this.defaults = defaults;
	}


}
