/*
 * Finds a script's source map, loads its JSON and hands the parsed object to the factory that
 * builds a concrete map. The string-based create reads the sourceMappingURL comment near the end
 * of the script. It resolves a relative URL against the script's directory and passes the result
 * to the URI-based create. That method reads the map from a data URI, a URL, a local file or a
 * workspace file, and records a base URI for resolving source names.
 */
package com.privavik.eclipse.javascript.debug.core.sourcemap;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.javascript.debug.core.sourcemap.internal.SourceMapFactory;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public abstract class SourceMap {
	
	protected static final String X_WEBCLIPSE_SOURCES_BASE_URI = "x-webclipse-sources-base-uri";

	/**
	 * Both the current '//#' form and the older '//@' form of the mapping comment are accepted.
	 */
	private final static String[] MAPPING_PREFIXES = new String[] {
		"//# sourceMappingURL=",
		"//@ sourceMappingURL="
	};

	public abstract SourceMapPosition getOriginalPositionFor(
			long generatedLine, long generatedColumn, boolean bumbIfNotFound);

	public abstract SourceMapPosition getGeneratedPositionFor(String source,
			long originalLine, long originalColumn);

	public abstract String getSourceContentFor(String url);
	
	public abstract List<String> getSourceNames();
	
	public static SourceMap create(String source, URI sourceLocation) throws URISyntaxException, SourceMapException {
		if (source == null)
			return null;
		
		// Walks back from the end one line at a time, skipping blank lines and '});' lines and
		// trimming a trailing carriage return. For a script ending with '//#
		// sourceMappingURL=a.map', then '});', then '', the mapping line is the one examined.
		int lastLine = source.length();
		String line;
		do {
			int prevLine = source.lastIndexOf('\n', lastLine -1 );
			line = source.substring(prevLine + 1, lastLine);
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			lastLine = prevLine;
		} while (lastLine > 0 && ( line.equals("});") || line.equals("") ));
		
		URI uri = null;
		for (String prefix: MAPPING_PREFIXES) {
			if (line.startsWith(prefix)) {
				uri = new URI(line.substring(prefix.length()).replace(" ", ""));
			}
		}
		if (uri == null)
			return null;
		if (!uri.isAbsolute()) {
			IPath path = new Path(sourceLocation.getPath());
			if (!path.hasTrailingSeparator())
				path = path.removeLastSegments(1);
			uri = new URI(
					sourceLocation.getScheme(),
					sourceLocation.getUserInfo(),
					sourceLocation.getHost(),
					sourceLocation.getPort(),
					path.append(uri.getPath()).toString(),
					null,
					null);
		}
		return create(uri, sourceLocation);
	}
	
	private static String stripFileName(String uri) {
		int ind = uri.lastIndexOf('/');
		if (ind >= 0 && ind < uri.length() - 1) {
			return uri.substring(0, ind + 1);
		}
		return uri;
	}

	public static SourceMap create(URI mapUri, URI originFileUri) throws SourceMapException {
		JsonObject mappingData = null;
		URI sourcesRootBaseURI = mapUri;
		if (mapUri != null) {
			InputStream is = null;
			try {
				String content = null;
				if (mapUri.getScheme() != null && mapUri.getScheme().equals("data")) {
					content = PlatformUtil.parseDataUri(mapUri);
					// A data URI has no directory, so source names resolve against the script's
					// own location instead.
					sourcesRootBaseURI = originFileUri;
				} else {
					try {
						is = mapUri.toURL().openStream();
						content = IOUtils.toString(is);
					} catch(Exception ex) {
						// If the URL cannot be opened, the URI is percent-decoded and tried as a
						// local file path.
						File f = new File(URIUtil.decode(mapUri.toString()));
						if (f.exists()) {
							content = IOUtils.toString(f.toURI());
						} else {
							// The workspace lookup runs only if no stream was opened. Clearing ex
							// on success keeps the first failure from being rethrown.
							if (is == null && "workspace".equals(mapUri.getScheme())) {
								try {
									IPath path = new Path(mapUri.getSchemeSpecificPart());
									IResource file = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
									if (file instanceof IFile) {
										is = ((IFile)file).getContents(true);
										content = IOUtils.toString(is);
										ex = null;
									}
								} catch (Exception e1) {
									// just ignore it
								}
							}
							if (ex != null) {
								throw ex;
							}
						}
					}
				}
				
				if (content == null || content.isEmpty()) return null;
				
				//strip the ")]}" prefix line
				if (content.startsWith(")]}")) {
					int ind = content.indexOf('\n');
					content = content.substring(ind);
				}
				
				JsonValue value = Json.parse(content);
				if (!(value instanceof JsonObject)) {
					throw new SourceMapException("Expected object as a root of JSON file", null);
				}
				mappingData = (JsonObject) value;
			} catch (Exception ex) {
				// Every failure above, the non-object root included, is wrapped here, with the URI
				// cut to 150 characters because data URIs can be very long.
				String tmp = mapUri.toString();
				if (tmp.length() > 150) tmp = tmp.substring(0, 150) + "...";
				throw new SourceMapException(
					MessageFormat.format("Error loading mapping file from uri \"{0}\": {1}", 
							tmp, 
							ex.getMessage()),
					ex);
			} finally {
				IOUtils.closeQuietly(is);
			}
		}
			
		if (mappingData != null) {
			try {
				if (sourcesRootBaseURI != null)
					mappingData.add(X_WEBCLIPSE_SOURCES_BASE_URI, stripFileName(sourcesRootBaseURI.toString()));
				return SourceMapFactory.create(mappingData);
			} catch (SourceMapException e) {
				throw e;
			} catch (Exception e) {
				throw new SourceMapException("Failed to load source map: " + e.getMessage(), e);
			}
		} else {
			return null;
		}
	}

}
