/*
 * Turns one tern outline node into a model element by its "type" text. Function and method become
 * Function, field becomes SourceField and type becomes SourceType. Class, import, export and
 * comment become SourceElement with the matching ISourceElement code.
 */
package com.privavik.eclipse.javascript.tern.bridge.model;

import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;

import org.eclipse.wst.jsdt.core.IJavaScriptElement;

import tern.server.protocol.IJSONObjectHelper;

public class JavaScriptElementFactory {

	public static IJavaScriptElement convert(ITernFileContext context, IJavaScriptElement parent, Object ternElement,
			IJSONObjectHelper jsonObjectHelper) {
		// Matching is exact and case-sensitive. A missing or unknown type returns null, and every
		// element is created with null children.
		String type = jsonObjectHelper.getText(ternElement, "type");
		if ("function".equals(type) || "method".equals(type)) {
			return new Function(context, jsonObjectHelper, ternElement, parent, null);
		} else if ("field".equals(type)) {
			return new SourceField(context, jsonObjectHelper, ternElement, parent, null);
		} else if ("type".equals(type)) {
			return new SourceType(context, jsonObjectHelper, ternElement, parent, null);
		} else if ("class".equals(type)) {
			return new SourceElement(ISourceElement.CLASS, context, jsonObjectHelper, ternElement, parent, null);
		} else if ("import".equals(type)) {
			return new SourceElement(ISourceElement.IMPORT_STATEMENT, context, jsonObjectHelper, ternElement, parent, null);
		} else if ("export".equals(type)) {
			return new SourceElement(ISourceElement.EXPORT_STATEMENT, context, jsonObjectHelper, ternElement, parent, null);
		} else if ("comment".equals(type)) {
			return new SourceElement(ISourceElement.COMMENT, context, jsonObjectHelper, ternElement, parent, null);			
		}
		return null;
	}

}
