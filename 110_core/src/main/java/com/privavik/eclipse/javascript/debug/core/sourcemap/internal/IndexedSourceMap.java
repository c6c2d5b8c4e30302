/*
 * Builds a source map from a JSON object whose "sections" array gives, for each section, a
 * generated line and column offset plus either a nested map URL or an inline map. The optional
 * sources base URI is read first because each Section's constructor reads that field while the
 * sections are built. Original-position lookups pick the last section starting at or before the
 * generated position and shift the position into that section's own coordinates.
 * Generated-position lookups run the other way and add the offsets back.
 */
package com.privavik.eclipse.javascript.debug.core.sourcemap.internal;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.javascript.debug.core.sourcemap.SourceMap;
import com.privavik.eclipse.javascript.debug.core.sourcemap.SourceMapException;
import com.privavik.eclipse.javascript.debug.core.sourcemap.SourceMapPosition;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class IndexedSourceMap extends SourceMap {

	private List<Section> sections = new ArrayList<Section>();
	private URI sourcesRootBaseURI;

	public IndexedSourceMap(JsonObject mappingData) throws SourceMapException {
		// Must be set before the sections loop, since the inner Section constructor passes this
		// URI on to nested maps.
		if (mappingData.getString("x-webclipse-sources-base-uri", null) != null) //$NON-NLS-1$
			sourcesRootBaseURI = URI.create(mappingData.getString("x-webclipse-sources-base-uri", null)); //$NON-NLS-1$

		// A missing "sections" key fails here; SourceMapFactory only builds this class when the
		// key is present.
		for (JsonValue val: mappingData.get("sections").asArray().values()) { //$NON-NLS-1$
			sections.add(new Section(val.asObject()));
		}
	}

	@Override
	public SourceMapPosition getOriginalPositionFor(long line, long column, boolean ceiling) {
		Section section = null;
		for (Section sec: sections) {
			if(!(sec.generatedLineOffset < line || (sec.generatedLineOffset == line && sec.generatedColumnOffset <= column))) // sections are linearly ordered by this criterion
				break;
			section = sec;
		}
		if (section == null)
			return null;
		return section.map.getOriginalPositionFor(line - (section.generatedLineOffset - 1), column - (section.generatedLineOffset == line ? (section.generatedColumnOffset - 1) : 0), ceiling);
	}

	@Override
	public SourceMapPosition getGeneratedPositionFor(String source, long line, long column) {
		for (Section section: sections) {
			// Only sections listing the source are asked, and the first non-null answer wins.
			if (section.map.getSourceNames().contains(source)) {
				SourceMapPosition pos = section.map.getGeneratedPositionFor(source, line, column);
				if (pos != null)
					return new SourceMapPosition(pos.getLine() + (section.generatedLineOffset - 1), pos.getColumn() + (pos.getLine() == 1 ? (section.generatedColumnOffset - 1) : 0), null, null);
			}
		}
		return null;
	}

	@Override
	public String getSourceContentFor(String source) {
		for (Section s: sections) {
			String res = s.map.getSourceContentFor(source);
			if (res != null)
				return res;
		}
		return null;
	}

	@Override
	public List<String> getSourceNames() {
		List<String> res = new ArrayList<String>();
		// Names from different sections are concatenated without removing duplicates.
		for (Section s: sections)
			res.addAll(s.map.getSourceNames());
		return res;
	}

	private class Section {
		long generatedLineOffset;
		long generatedColumnOffset;
		SourceMap map;

		public Section(JsonObject section) throws SourceMapException {
			JsonObject offset = section.get("offset").asObject(); //$NON-NLS-1$
			generatedLineOffset = offset.get("line").asLong(); //$NON-NLS-1$
			generatedColumnOffset = offset.get("column").asLong(); //$NON-NLS-1$

			// A "url" entry takes precedence when both "url" and "map" are present.
			if (section.get("url") != null) { //$NON-NLS-1$
				map = SourceMap.create(URI.create(section.get("url").asString()), sourcesRootBaseURI); //$NON-NLS-1$
			} else if (section.get("map") != null) { //$NON-NLS-1$
				JsonObject o = section.get("map").asObject(); //$NON-NLS-1$
				if (sourcesRootBaseURI != null)
					o.add("x-webclipse-sources-base-uri", sourcesRootBaseURI.toString()); //$NON-NLS-1$
				map = SourceMapFactory.create(o);
			} else
				throw new SourceMapException("Section object does not have 'map' nor 'url' field", null); //$NON-NLS-1$

		}

	}
}
