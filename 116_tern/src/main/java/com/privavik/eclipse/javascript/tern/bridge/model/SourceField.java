/*
 * Exposes a tern field node as an IField. Its name is read once at construction and is used to
 * build both its key and its type signature.
 */
package com.privavik.eclipse.javascript.tern.bridge.model;

import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;

import org.eclipse.wst.jsdt.core.IField;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.core.Signature;

import tern.server.protocol.IJSONObjectHelper;

public class SourceField extends NamedMember implements IField {

	private String typeName;

	public SourceField(ITernFileContext context, IJSONObjectHelper jsonObjectHelper, Object jsonObject,
			IJavaScriptElement parent, IJavaScriptElement[] children) {
		super(context, jsonObjectHelper, jsonObject, parent, children);
		typeName = jsonObjectHelper.getText(jsonObject, "name");
	}

	public int getElementType() {
		return IJavaScriptElement.FIELD;
	}

	/**
	 * Prefixes a dot, so the name "count" gives the key ".count".
	 */
	public String getKey() {
		return new StringBuilder(".").append(typeName).toString();
	}

	/**
	 * Uses the unresolved signature form, so "count" becomes "Qcount;".
	 */
	public String getTypeSignature() throws JavaScriptModelException {
		return Signature.createTypeSignature(typeName, false);
	}

	public boolean isResolved() {
		return true;
	}

}
