/*
 * Adds nothing to Member beyond passing the same five constructor arguments through; Function and
 * SourceField extend it.
 */
package com.privavik.eclipse.javascript.tern.bridge.model;

import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;

import org.eclipse.wst.jsdt.core.IJavaScriptElement;

import tern.server.protocol.IJSONObjectHelper;

public abstract class NamedMember extends Member {

	public NamedMember(ITernFileContext context, IJSONObjectHelper jsonObjectHelper, Object jsonObject,
			IJavaScriptElement parent, IJavaScriptElement[] children) {
		super(context, jsonObjectHelper, jsonObject, parent, children);
	}

}
