package com.dalvevan.vfd.library.fti;

import java.util.ArrayList;
import java.util.List;

import org.jcouchdb.document.BaseDocument;

/**
 * Document holding the rows of a full text index result.
 *
 */
public class FtiResult extends BaseDocument {
	/**
	 * A missing "rows" property gives null, not an empty list. A single non-list value is wrapped
	 * in a one-element list so callers can iterate.
	 */
	@SuppressWarnings("unchecked")
	public List getRows() {
		Object val = getProperty("rows");
		if (val == null) {
			return null;
		}

		if (val instanceof List) {
			return (List) val;
		} else {
			List list = new ArrayList(1);
			list.add(val);
			return list;
		}
	}

}
