/*
 * A member whose element type is chosen by the caller rather than fixed; the factory passes
 * ISourceElement codes such as CLASS, and getElementType reports that code.
 */
package com.privavik.eclipse.javascript.tern.bridge.model;

import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;

import org.eclipse.wst.jsdt.core.IJavaScriptElement;

import tern.server.protocol.IJSONObjectHelper;

public class SourceElement extends Member implements ISourceElement {

	private int type;

	public SourceElement(int type, ITernFileContext context, IJSONObjectHelper jsonObjectHelper, Object jsonObject, IJavaScriptElement parent,
			IJavaScriptElement[] children) {
		super(context, jsonObjectHelper, jsonObject, parent, children);
		this.type = type;
	}

	@Override
	public int getElementType() {
		return type;
	}

}
