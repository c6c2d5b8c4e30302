/*
 * Contract for providers that build marker resolutions from quick fix JSON and report which
 * problem types and type prefixes they handle.
 */
package com.privavik.eclipse.typescript.quickfix;

import com.eclipsesource.json.JsonObject;

import org.eclipse.ui.IMarkerResolution;

public interface IIDEMarkerResolutionProvider {

	public IMarkerResolution createResolution(JsonObject quickFix);

	public boolean hasResolution(String problemType);

	public String[] getSupportedTypePrefixes();
}
