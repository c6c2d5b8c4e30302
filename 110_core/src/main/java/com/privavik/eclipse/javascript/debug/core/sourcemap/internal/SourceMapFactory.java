/*
 * Checks that the mapping declares version 3, then chooses the implementation: JSON with a
 * "sections" key becomes an IndexedSourceMap, and anything else becomes a BasicSourceMap. Inline
 * section maps are built through this factory too, so they get the same version check.
 */
package com.privavik.eclipse.javascript.debug.core.sourcemap.internal;

import com.eclipsesource.json.JsonObject;
import com.privavik.eclipse.javascript.debug.core.sourcemap.SourceMap;
import com.privavik.eclipse.javascript.debug.core.sourcemap.SourceMapException;

public class SourceMapFactory {

	private static final int SUPPORTED_VERSION = 3;

	public static SourceMap create(JsonObject mappingData) throws SourceMapException {
		// The version is parsed from the JSON value's text form, so a number such as 3 parses
		// directly.
		int version = Integer.parseInt(mappingData.get("version").toString()); //$NON-NLS-1$

		if (version != SUPPORTED_VERSION)
			throw new SourceMapException("Unsupport mapping version: " + mappingData.get("version").toString(), null);  //$NON-NLS-1$//$NON-NLS-2$

		SourceMap res = null;

		if (mappingData.get("sections") != null) { //$NON-NLS-1$
			res = new IndexedSourceMap(mappingData);
		} else {
			res = new BasicSourceMap(mappingData);
		}

		return res;
	}
}
