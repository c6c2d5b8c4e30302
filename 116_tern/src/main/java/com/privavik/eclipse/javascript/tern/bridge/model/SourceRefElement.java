/*
 * Adds source positions to the JavaScript elements. The node's "start" and "end" are shifted by
 * the content offset that the context supplies at construction. getSource cuts that range out of
 * the buffer of the nearest openable ancestor.
 */
package com.privavik.eclipse.javascript.tern.bridge.model;

import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.jsdt.core.IBuffer;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.IJavaScriptUnit;
import org.eclipse.wst.jsdt.core.IOpenable;
import org.eclipse.wst.jsdt.core.ISourceRange;
import org.eclipse.wst.jsdt.core.ISourceReference;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.internal.core.SourceRange;

import tern.server.protocol.IJSONObjectHelper;

public abstract class SourceRefElement extends JavaScriptElement implements ISourceReference {

	/**
	 * Offset of the tern content inside the document; it is added to every start so that ranges
	 * become document positions.
	 */
	protected final int docOffset;

	public SourceRefElement(ITernFileContext context, IJSONObjectHelper jsonObjectHelper, Object jsonObject, IJavaScriptElement parent) {
		super(context, jsonObjectHelper, jsonObject, parent);
		this.docOffset = context.getContentOffset();
	}

	/**
	 * Returns null when there is no buffer, no range, an offset of -1, a zero length, or when the
	 * buffer throws on reading; a nearest openable ancestor is required.
	 */
	public String getSource() throws JavaScriptModelException {
		IOpenable openable = getOpenable();
		IBuffer buffer = openable.getBuffer();
		if (buffer == null) {
			return null;
		}
		ISourceRange range = getSourceRange();
		if (range == null) {
			return null;
		}
		int offset = range.getOffset();
		int length = range.getLength();
		if (offset == -1 || length == 0) {
			return null;
		}
		try {
			return buffer.getText(offset, length);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * With docOffset 100, start 4 and end 10 give offset 104 and length 6; the result is null if
	 * either key is missing.
	 */
	public ISourceRange getSourceRange() throws JavaScriptModelException {
		Long start = jsonObjectHelper.getCh(jsonObject, "start");
		Long end = jsonObjectHelper.getCh(jsonObject, "end");
		if (start != null && end != null)
			return new SourceRange(docOffset + start.intValue(), (int) (end - start));
		else
			return null;
	}

	public IResource getCorrespondingResource() throws JavaScriptModelException {
		if (!exists()) {
			throw newNotPresentException();
		} else {
			return null;
		}
	}

	public IJavaScriptUnit getJavaScriptUnit() {
		return (IJavaScriptUnit) getAncestor(5);
	}

	/**
	 * The path comes from the parent, so a parent is required.
	 */
	public IPath getPath() {
		return getParent().getPath();
	}

}
