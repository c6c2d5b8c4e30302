/*
 * Shared base for the members of the model tree. It stores the children given at construction and
 * answers IMember queries either from the parent chain or with fixed defaults. Copy, delete, move,
 * rename and getType all throw NotImplementedException.
 */
package com.privavik.eclipse.javascript.tern.bridge.model;

import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.jsdt.core.IClassFile;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.IMember;
import org.eclipse.wst.jsdt.core.ISourceRange;
import org.eclipse.wst.jsdt.core.IType;
import org.eclipse.wst.jsdt.core.ITypeRoot;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.core.compiler.CharOperation;
import org.eclipse.wst.sse.core.internal.NotImplementedException;

import tern.server.protocol.IJSONObjectHelper;

public abstract class Member extends SourceRefElement implements IMember {

	/**
	 * May be null; the factory always passes null, so getChildren then returns null rather than an
	 * empty array.
	 */
	private IJavaScriptElement[] children;

	public Member(ITernFileContext context, IJSONObjectHelper jsonObjectHelper, Object jsonObject,
			IJavaScriptElement parent, IJavaScriptElement[] children) {
		super(context, jsonObjectHelper, jsonObject, parent);
		this.children = children;
	}

	public void copy(IJavaScriptElement container, IJavaScriptElement sibling, String rename, boolean replace,
			IProgressMonitor monitor) throws JavaScriptModelException {
		throw new NotImplementedException();
	}

	public void delete(boolean force, IProgressMonitor monitor) throws JavaScriptModelException {
		throw new NotImplementedException();
	}

	public void move(IJavaScriptElement container, IJavaScriptElement sibling, String rename, boolean replace,
			IProgressMonitor monitor) throws JavaScriptModelException {
		throw new NotImplementedException();
	}

	public void rename(String name, boolean replace, IProgressMonitor monitor) throws JavaScriptModelException {
		throw new NotImplementedException();
	}

	public IJavaScriptElement[] getChildren() throws JavaScriptModelException {
		return children;
	}

	/**
	 * Treats both a null array and an empty array as having no children.
	 */
	public boolean hasChildren() throws JavaScriptModelException {
		if (children != null && children.length > 0) {
			return true;
		}
		return false;
	}

	public String[] getCategories() throws JavaScriptModelException {
		return CharOperation.NO_STRINGS;
	}

	/**
	 * Skips over enclosing members, then returns the first non-member ancestor only if it is an
	 * IClassFile, and null otherwise.
	 */
	public IClassFile getClassFile() {
		IJavaScriptElement element = getParent();
		while (element instanceof IMember) {
			element = element.getParent();
		}
		if (element instanceof IClassFile) {
			return (IClassFile) element;
		} else {
			return null;
		}
	}

	/**
	 * Looks only at the direct parent, which must be non-null.
	 */
	public IType getDeclaringType() {
		IJavaScriptElement parentElement = getParent();
		if (parentElement.getElementType() == IJavaScriptElement.TYPE) {
			return (IType) parentElement;
		}
		return null;
	}

	public int getFlags() throws JavaScriptModelException {
		return 0;
	}

	public ISourceRange getJSdocRange() throws JavaScriptModelException {
		return null;
	}

	/**
	 * No separate name range is kept, so the whole source range stands in for it.
	 */
	public ISourceRange getNameRange() throws JavaScriptModelException {
		return getSourceRange();
	}

	public int getOccurrenceCount() {
		return 0;
	}

	/**
	 * Uses the same walk as getClassFile, but casts the first non-member ancestor to ITypeRoot, so
	 * that ancestor must be one or be null.
	 */
	public ITypeRoot getTypeRoot() {
		IJavaScriptElement element = getParent();
		while (element instanceof IMember) {
			element = element.getParent();
		}
		return (ITypeRoot) element;
	}

	public IType getType(String name, int occurrenceCount) {
		throw new NotImplementedException();
	}

	public boolean isBinary() {
		return false;
	}

}
