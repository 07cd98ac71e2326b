/*
 * Wraps a CouchDB design document that carries full-text index definitions in a map from index
 * name to FtiIndex, which svenson reads and writes through the getter and setter pair.
 */
package com.dalvevan.vfd.library.fti;

import java.util.HashMap;
import java.util.Map;

import org.jcouchdb.document.DesignDocument;
import org.svenson.JSONTypeHint;

/**
 * Document representing couch db full text index document.
 *
 */
public class FtiDocument extends DesignDocument {
	public static final String PREFIX = "_fti/";
	
	/**
	 * Maps index names to index objects
	 */
	private Map<String, FtiIndex> ftiIndexes = new HashMap<String, FtiIndex>();

	public FtiDocument(String id, String revision) {
		super();
		setId(id);
		setRevision(revision);
	}

	public FtiDocument() {
		this(null, null);
	}

	public FtiDocument(String id) {
		this(id, null);
	}

	/**
	 * The type hint makes svenson build FtiIndex objects for the map's values when parsing,
	 * instead of plain maps.
	 */
	@JSONTypeHint(FtiIndex.class)
	public Map<String, FtiIndex> getFtiIndexes() {
		return ftiIndexes;
	}

	/**
	 * Returns null when no index has that name.
	 */
	public FtiIndex getFtiIndex(String name) {
		return ftiIndexes.get(name);
	}

	public void setFtiIndexes(Map<String, FtiIndex> ftiIndexes) {
		this.ftiIndexes = ftiIndexes;
	}

	public void addFtiIndex(String name, FtiIndex ftiIndex) {
		ftiIndexes.put(name, ftiIndex);
	}
}
