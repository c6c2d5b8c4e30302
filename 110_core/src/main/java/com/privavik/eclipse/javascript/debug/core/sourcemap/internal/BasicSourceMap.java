/*
 * Implements a source map from its parsed JSON. It resolves each source name against sourceRoot,
 * keeps each source's embedded content, and decodes the mappings string into two sorted sets that
 * share the same Mapping objects. One set is ordered by generated position and answers
 * original-position queries. The other is ordered by source and original position and answers
 * generated-position queries. Both lookups probe a set with a partly filled Mapping.
 */
package com.privavik.eclipse.javascript.debug.core.sourcemap.internal;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.code.common.core.node.server.internal.IndexedList;
import com.privavik.eclipse.javascript.debug.core.sourcemap.SourceMap;
import com.privavik.eclipse.javascript.debug.core.sourcemap.SourceMapPosition;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class BasicSourceMap extends SourceMap {
	
	/**
	 * Narrows a long difference to -1, 0 or 1, because a plain cast to int could change its sign.
	 */
	private static int convertCmpRes(long res) {
		if (res < 0) return -1;
		if (res > 0) return 1;
		return 0;
	}
	
	/**
	 * Generated fields come after the original ones, so a probe with generated line and column 0
	 * sorts before every real mapping at the same original position.
	 */
	private static final Comparator<Mapping> BY_ORIGINAL_POSITIONS = new Comparator<BasicSourceMap.Mapping>() {
		@Override
		public int compare(Mapping a, Mapping b) {
			long cmp = a.source - b.source;
			if (cmp != 0) return convertCmpRes(cmp);
			
			cmp = a.originalLine - b.originalLine;
			if (cmp != 0) return convertCmpRes(cmp);
			
			cmp = a.originalColumn - b.originalColumn;
			if (cmp != 0) return convertCmpRes(cmp);
			
			cmp = a.generatedColumn - b.generatedColumn;
			if (cmp != 0) return convertCmpRes(cmp);
			
			cmp = a.generatedLine - b.generatedLine;
			if (cmp != 0) return convertCmpRes(cmp);
			
			return a.name - b.name; 			
		}
	};
		
	
	/**
	 * Mappings that are equal in every field compare as 0, so the TreeSet keeps only one of them.
	 */
	private static final Comparator<Mapping> BY_GENERATED_POSITIONS_DEFLATED = new Comparator<BasicSourceMap.Mapping>() {
		@Override
		public int compare(Mapping a, Mapping b) {
			long cmp = a.generatedLine - b.generatedLine;
			if (cmp != 0) return convertCmpRes(cmp);
			
			cmp = a.generatedColumn - b.generatedColumn;
			if (cmp != 0) return convertCmpRes(cmp);
			
			cmp = a.source - b.source;
			if (cmp != 0) return convertCmpRes(cmp);
			
			cmp = a.originalLine - b.originalLine;
			if (cmp != 0) return convertCmpRes(cmp);
			
			cmp = a.originalColumn - b.originalColumn;
			if (cmp != 0) return convertCmpRes(cmp);
			
			return a.name - b.name; 			
		}
	};
	
	/**
	 * Generated lines are 1-based and columns 0-based. originalLine is stored 1-based and stays 0
	 * when the segment has no source, and lookups rely on that to skip such mappings. name is -1
	 * when absent.
	 */
	private class Mapping {
		private long generatedLine;
		private long generatedColumn;
		private int source;
		private long originalLine;
		private long originalColumn;
		private int name = -1;
		
		public String toString() {
			return MessageFormat.format("[s:{0},l:{1},c:{2}] => [l:{3}, c:{4}]",
					source,
					originalLine,
					originalColumn,
					generatedLine,
					generatedColumn);
		}
	}
	
	private class SourceRecord {
		private String name;
		private String contents;
		
		public SourceRecord(String name, String contents) {
			this.name = normalize(name);
			this.contents = contents;
		}
		
		public String getName() {
			return name;
		}
		
		public String getContents() {
			return contents;
		}
		
		public String toString() {
			return MessageFormat.format("{0} [{1}]", name, contents.substring(0, Math.min(50, contents.length())));
		}
	}
	
	private URI sourceRoot;
	private IndexedList<String, SourceRecord> sources;
	private List<String> names;
	private String  mappings;
	private TreeSet<Mapping> originalMappings;
	private TreeSet<Mapping> generatedMappings;
	

	public BasicSourceMap(JsonObject mappingData) {
		// This must be set first, because each SourceRecord built below normalizes its name
		// against sourceRoot.
		sourceRoot = safeCreateURI(mappingData.getString("sourceRoot", ""));
		
		if (mappingData.getString(X_WEBCLIPSE_SOURCES_BASE_URI, null) != null) {
			// The base URI added by SourceMap.create lets a relative sourceRoot, including the
			// default empty one, resolve against the map's directory.
			sourceRoot = mergeURIWithBase(sourceRoot, URI.create(mappingData.getString(X_WEBCLIPSE_SOURCES_BASE_URI, null)));
		}

		List<JsonValue> sourceNames = mappingData.get("sources").asArray().values();
		List<JsonValue> sourcesContent = Collections.emptyList();
		if (mappingData.get("sourcesContent") != null)
			sourcesContent = mappingData.get("sourcesContent").asArray().values();
		names = new ArrayList<String>();
		JsonValue val = mappingData.get("names");
		if (val != null && val.isArray()) {
			for (JsonValue name: val.asArray().values())
				names.add(name.asString());
		}

		sources = new IndexedList<>();
		for (int i = 0; i < sourceNames.size(); i++) {
			// Sources with no string entry in sourcesContent get this placeholder text.
			String content = "<source map has not provided any source for this file>";
			if (i < sourcesContent.size() && sourcesContent.get(i).isString()) {
				content = sourcesContent.get(i).asString();
			}
			SourceRecord sr = new SourceRecord(sourceNames.get(i).asString(), content);
			// Records are keyed by their normalized name, and mapping source indexes pick records
			// by their position in this list.
			sources.addItemWithKey(sr.getName(), sr);
		}
		
		this.mappings = mappingData.get("mappings").asString();
		parseMappings();
		
	}

	@Override
	public SourceMapPosition getOriginalPositionFor(long generatedLine,
			long generatedColumn, boolean bumbIfNotFound) {
		if (generatedMappings == null)
			parseMappings(); 

		Mapping mapping = new Mapping();
		mapping.generatedLine = generatedLine;
		mapping.generatedColumn = generatedColumn;
		// True takes the first mapping at or after the position, so an unmapped column maps to the
		// next mapped one. False takes the last mapping at or before it.
		if (bumbIfNotFound){
			mapping = generatedMappings.ceiling(mapping);
		} else {
			// Sorts after every mapping at this generated position.
			mapping.source = Integer.MAX_VALUE;
			mapping = generatedMappings.floor(mapping);
		}
		// An originalLine of 0 marks a segment without a source, so such a hit yields null.
		if (mapping != null && mapping.originalLine > 0) {
			String sourceName = sources.getItemList().get(mapping.source).getName();
			String name = null;
			// A name index out of range leaves the name null instead of failing.
			if (mapping.name >= 0 && mapping.name < names.size()) {
				name = names.get(mapping.name);
			}
			return new SourceMapPosition(mapping.originalLine, mapping.originalColumn, sourceName, name);
		}
		
		return null;
	}

	@Override
	public SourceMapPosition getGeneratedPositionFor(String source,
			long originalLine, long originalColumn) {
		if (originalMappings == null)
			parseMappings();
		
		String sourceName = normalize(source);
		
		Mapping mapping = new Mapping();
		mapping.originalLine = originalLine;
		mapping.originalColumn = originalColumn;
		// An unknown source gives -1. Ceiling then finds a mapping from another source or none,
		// and the check below returns null.
		mapping.source = getSourceNames().indexOf(sourceName);
		int sourceIndex = mapping.source;
		mapping = originalMappings.ceiling(mapping);
		if (mapping != null && mapping.source == sourceIndex)
			return new SourceMapPosition(mapping.generatedLine, mapping.generatedColumn, null, null);
		return null;
	}
	
	@Override
	public String getSourceContentFor(String source) {
		SourceRecord sr = sources.getItemByKey(normalize(source));
		return sr != null ?  sr.getContents() : null;
	}
	
	@Override
	public List<String> getSourceNames() {
		// Builds a new list on each call, in record order, so a name's index equals its source
		// index.
		List<String> res = new ArrayList<>();
		for (SourceRecord sr: sources.getItemList()) {
			res.add(sr.getName());
		}
		return res;
	}
	
	private boolean _charIsMappingSeparator(char c) {
	    if (c == ';' || c == ',') {
	    	return true;
	    }
	    return false;
	  }

	
	/**
	 * Each ';' ends a generated line and resets the generated column, and each ',' separates
	 * segments. A segment holds 1, 4 or 5 values, each a delta from the previous value of its
	 * kind. Only the generated column resets per line: source, original line, original column and
	 * name deltas carry across lines.
	 */
	private void parseMappings() {
		generatedMappings  = new TreeSet<>(BY_GENERATED_POSITIONS_DEFLATED);
		originalMappings  = new TreeSet<>(BY_ORIGINAL_POSITIONS);

		long generatedLine = 1;
		long previousGeneratedColumn = 0;
		long previousOriginalLine = 0;
		long previousOriginalColumn = 0;
		int previousSource = 0;
		int previousName = 0;
		
		int length  = mappings.length();
		int index = 0;
		
		// The same segment text always decodes to the same deltas, so decoded segments are cached
		// by their text.
		Map<String, int[]> cachedSegments = new HashMap<String, int[]>();
		while (index < length) {
			if (mappings.charAt(index) == ';') {
				generatedLine++;
				index++;
				previousGeneratedColumn = 0;
				continue;
			} else if (mappings.charAt(index) ==  ',') {
				index++;
				continue;
			}
			Mapping mapping = new Mapping();
			mapping.generatedLine = generatedLine;
			int end = index;
			while (end < length && ! _charIsMappingSeparator(mappings.charAt(end)))
				end++;
			
			String str = mappings.substring(index, end);
			
			int[] segment = cachedSegments.get(str);
			if (segment == null) {
				// segment[5] holds the number of decoded values
				segment = new int[6];
				while (index < end) {
					int value;
					StringCharIterator it = new StringCharIterator(mappings, index);
					value = Base64VLQ.decode(it);
					index = it.current;
					// Values after the fifth are still decoded, which advances the index, but they
					// are dropped.
					if (segment[5] < 5)
						segment[segment[5]++] = value;
				}
				
				// Lengths 2 and 3 are rejected; a length-1 segment carries only a generated
				// column.
				if (segment[5] == 2)
					throw new RuntimeException("Found a source, but no line and column");
				if (segment[5] == 3)
					throw new RuntimeException("Found a source and line, but no column");
				cachedSegments.put(str, segment);
			} else {
				index += str.length();
			}
			
			mapping.generatedColumn = previousGeneratedColumn + segment[0];
			previousGeneratedColumn = mapping.generatedColumn;
			
			if (segment[5] > 1) { // Segment carries source, original line and column
				mapping.source = previousSource + segment[1];
				previousSource += segment[1];

				// Lines are stored 0-based
				mapping.originalLine = previousOriginalLine + segment[2];
				previousOriginalLine = mapping.originalLine;
				mapping.originalLine += 1;

				mapping.originalColumn = previousOriginalColumn + segment[3];
				previousOriginalColumn = mapping.originalColumn;

				if (segment[5] > 4) {
					mapping.name = previousName + segment[4];
					previousName += segment[4];
				}
			}
			
			generatedMappings.add(mapping);
			// Mappings without a source can only be found by generated position.
			if (segment[5] > 1)
				originalMappings.add(mapping);
		}
	}

	private URI safeCreateURI(String uri) {
		try {
			return new URI(uri);
		} catch (URISyntaxException e) {
			try {
				// A name that cannot be parsed is retried with backslashes turned into slashes and
				// the path percent-encoded, so a space becomes %20.
				return URI.create(URIUtil.encodePath(uri.replace('\\', '/')));
			} catch (URIException e1) {
				throw new RuntimeException(e1);
			}
		}
	}

	private String normalize(String name) {
		URI nameUri = safeCreateURI(name);
		nameUri = mergeURIWithBase(nameUri, sourceRoot);
		if (nameUri.getPath() == null) {
			// An opaque result such as webpack:src/a.js gets a slash after the scheme,
			// webpack:/src/a.js, so that it has a path.
			nameUri = URI.create(nameUri.getScheme() + ":/" + nameUri.getRawSchemeSpecificPart());
		}
		return nameUri.toString();
	}
	
	private URI mergeURIWithBase(URI uri, URI base) {
		boolean useSchemeSpecificPart = uri.getPath() == null;
		IPath uriPath = new Path(useSchemeSpecificPart ? uri.getSchemeSpecificPart() : uri.getPath());
		
		URI root;
		// A name with a scheme or an absolute path keeps its own root. Anything else is appended
		// to the base path and takes the base's scheme, user info, host and port. Query and
		// fragment are dropped in both cases.
		if (uriPath.isAbsolute() || uri.getScheme() != null) {
			root = uri;
		} else {
			useSchemeSpecificPart = base.getPath() == null;
			IPath basePath = new Path(useSchemeSpecificPart ? base.getSchemeSpecificPart() : base.getPath());
			uriPath = basePath.append(uriPath);
			root = base;
		}
		
		try {
			if (useSchemeSpecificPart)
				return new URI(root.getScheme(), normalize(uriPath).toString(), null);
			else
				return new URI(
					root.getScheme(),
					root.getUserInfo(),
					root.getHost(),
					root.getPort(),
					normalize(uriPath).toString(),
					null, //query
					null  //fragment
				);		
		} catch (URISyntaxException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	/**
	 * Resolves '.' and '..' segments, so /app/../lib/x.js becomes /lib/x.js. A '..' with nothing
	 * before it to remove is kept, and the input's leading and trailing separators are preserved.
	 */
	private IPath normalize(IPath path) {
		IPath src = Path.EMPTY;
		if (path.isAbsolute())
			src = src.makeAbsolute();
		
		for (int i = 0; i < path.segmentCount(); i++) {
			String segment = path.segment(i);
			if (segment.equals("..") && src.segmentCount() > 0) {
				src = src.removeLastSegments(1);
			} else if (!segment.equals(".")) {
				src = src.append(segment);
			}
		}
		if (path.hasTrailingSeparator())
			src = src.addTrailingSeparator();
		return src;
		
	}

}
