/*
 * Base for the model elements built over tern JSON nodes. Each element wraps one node, the helper
 * that reads it, the tern file and project taken from the context, and a parent link. Lookups of
 * names, projects, models and openables walk up the parent chain, and each walk checks the element
 * itself first. Subclasses add source ranges, element types and paths.
 */
package com.privavik.eclipse.javascript.tern.bridge.model;

import com.privavik.eclipse.javascript.tern.bridge.ITernFileContext;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.IJavaScriptModel;
import org.eclipse.wst.jsdt.core.IJavaScriptProject;
import org.eclipse.wst.jsdt.core.IJavaScriptUnit;
import org.eclipse.wst.jsdt.core.IOpenable;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;
import org.eclipse.wst.jsdt.core.LibrarySuperType;
import org.eclipse.wst.jsdt.core.WorkingCopyOwner;
import org.eclipse.wst.jsdt.internal.core.JavaModelStatus;
import org.eclipse.wst.jsdt.internal.core.NameLookup;
import org.eclipse.wst.jsdt.internal.core.SearchableEnvironment;

import tern.ITernFile;
import tern.ITernProject;
import tern.server.protocol.IJSONObjectHelper;

public abstract class JavaScriptElement extends PlatformObject implements IJavaScriptElement {

	/**
	 * Null for a root element; name lookups then go to the project, while isVirtual and
	 * getHostPath need it to be set.
	 */
	private IJavaScriptElement parent;
	protected final ITernFile file;
	protected final ITernProject project;
	protected final Object jsonObject;
	protected final IJSONObjectHelper jsonObjectHelper;

	public JavaScriptElement(ITernFileContext context, IJSONObjectHelper jsonObjectHelper, Object jsonObject,
			IJavaScriptElement parent) {
		this.file = context.getFile();
		this.project = context.getProject();
		this.jsonObject = jsonObject;
		this.jsonObjectHelper = jsonObjectHelper;
		this.parent = parent;
	}

	/**
	 * Tries the tern file first, then the tern project, then PlatformObject's default, and takes
	 * the first non-null answer.
	 */
	public Object getAdapter(Class adapter) {
		Object res = null;
		if (file != null) {
			res = file.getAdapter(adapter);
		}
		if (res == null && project != null) {
			res = project.getAdapter(adapter);
		}
		if (res == null) {
			res = super.getAdapter(adapter);
		}
		return res;
	}

	/**
	 * Delegates up the parent chain until it reaches an element without a parent, which asks its
	 * project; the three methods below follow the same pattern.
	 */
	public NameLookup newNameLookup(IJavaScriptUnit[] workingCopies) throws JavaScriptModelException {
		return parent != null ? parent.newNameLookup(workingCopies) : getJavaScriptProject().newNameLookup(workingCopies);
	}

	public NameLookup newNameLookup(WorkingCopyOwner owner) throws JavaScriptModelException {
		return parent != null ? parent.newNameLookup(owner) : getJavaScriptProject().newNameLookup(owner);
	}

	public SearchableEnvironment newSearchableNameEnvironment(IJavaScriptUnit[] workingCopies)
			throws JavaScriptModelException {
		return parent != null ? parent.newSearchableNameEnvironment(workingCopies) : getJavaScriptProject()
				.newSearchableNameEnvironment(workingCopies);
	}

	public SearchableEnvironment newSearchableNameEnvironment(WorkingCopyOwner owner) throws JavaScriptModelException {
		return parent != null ? parent.newSearchableNameEnvironment(owner) : getJavaScriptProject()
				.newSearchableNameEnvironment(owner);
	}

	public boolean exists() {
		return true;
	}

	/**
	 * The walk starts at this element, so an element of the requested type returns itself; the
	 * result is null when no ancestor matches.
	 */
	public IJavaScriptElement getAncestor(int ancestorType) {
		IJavaScriptElement element = this;
		while (element != null) {
			if (element.getElementType() == ancestorType) {
				return element;
			}
			element = element.getParent();
		}
		return null;
	}

	public String getAttachedJavadoc(IProgressMonitor monitor) throws JavaScriptModelException {
		return jsonObjectHelper.getText(jsonObject, "javadoc");
	}

	public String getElementName() {
		return jsonObjectHelper.getText(jsonObject, "name");
	}

	/**
	 * Built from the node's text form, so two elements over equal JSON get the same identifier.
	 */
	public String getHandleIdentifier() {
		return jsonObject.toString();
	}

	/**
	 * The do-while tests this element before its parents and returns null when none is an
	 * IJavaScriptModel; getJavaScriptProject and getOpenable use the same walk.
	 */
	public IJavaScriptModel getJavaScriptModel() {
		IJavaScriptElement current = this;
		do {
			if (current instanceof IJavaScriptModel) {
				return (IJavaScriptModel) current;
			}
		} while ((current = current.getParent()) != null);
		return null;
	}

	public IJavaScriptProject getJavaScriptProject() {
		IJavaScriptElement current = this;
		do {
			if (current instanceof IJavaScriptProject) {
				return (IJavaScriptProject) current;
			}
		} while ((current = current.getParent()) != null);
		return null;
	}

	public IOpenable getOpenable() {
		IJavaScriptElement current = this;
		do {
			if (current instanceof IOpenable) {
				return (IOpenable) current;
			}
		} while ((current = current.getParent()) != null);
		return null;
	}

	public IJavaScriptElement getParent() {
		return this.parent;
	}

	public IJavaScriptElement getPrimaryElement() {
		return getPrimaryElement(true);
	}

	public IJavaScriptElement getPrimaryElement(boolean checkOwner) {
		return this;
	}

	/**
	 * Adapts the tern file to IFile; the result is null without a file or when the adapter gives
	 * none.
	 */
	public IResource getResource() {
		return (IResource) (file != null ? file.getAdapter(IFile.class) : null);
	}

	/**
	 * Without a resource the rule is keyed on getPath(): a rule for /p/a contains and conflicts
	 * with one for /p/a/b.js, while /p/a and /p/b do not conflict. Rules of any other kind never
	 * conflict with it.
	 */
	public ISchedulingRule getSchedulingRule() {
		IResource resource = getResource();
		if (resource == null) {
			class NoResourceSchedulingRule implements ISchedulingRule {
				public IPath path;

				public NoResourceSchedulingRule(IPath path) {
					this.path = path;
				}

				public boolean contains(ISchedulingRule rule) {
					if (rule instanceof NoResourceSchedulingRule) {
						return path.isPrefixOf(((NoResourceSchedulingRule) rule).path);
					}
					return false;
				}

				public boolean isConflicting(ISchedulingRule rule) {
					if (rule instanceof NoResourceSchedulingRule) {
						IPath otherPath = ((NoResourceSchedulingRule) rule).path;
						if (path.isPrefixOf(otherPath) || otherPath.isPrefixOf(path)) {
							return true;
						} else {
							return false;
						}
					}
					return false;
				}
			};
			return new NoResourceSchedulingRule(getPath());
		} else {
			return resource;
		}
	}

	public IResource getUnderlyingResource() throws JavaScriptModelException {
		return (IResource) (file != null ? file.getAdapter(IFile.class) : null);
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isStructureKnown() throws JavaScriptModelException {
		return false;
	}

	public String getDisplayName() {
		return getElementName();
	}

	/**
	 * Both this method and getHostPath read the parent, so they need a non-null parent;
	 * getHostPath is null for non-virtual elements.
	 */
	public boolean isVirtual() {
		return this.parent.isVirtual();
	}

	public URI getHostPath() {
		if (this.isVirtual()) {
			return this.parent.getHostPath();
		}
		return null;
	}

	public LibrarySuperType getCommonSuperType() {
		return null;
	}

	/**
	 * Used by getCorrespondingResource when exists() reports false.
	 */
	public JavaScriptModelException newNotPresentException() {
		return new JavaScriptModelException(new JavaModelStatus(969, this));
	}

}
