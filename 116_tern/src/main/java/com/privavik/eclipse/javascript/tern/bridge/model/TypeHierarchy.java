/*
 * Answers JSDT hierarchy questions for one SourceType by treating its chain of enclosing IType
 * parents as a superclass chain, so moving right in allTypes gives superclasses and moving left
 * gives subclasses. subtypeTypes holds the focus type and every subtype already returned by
 * getSubclasses; for these, subclasses come from the server's JSON and not from the chain. refresh
 * asks Tern for a new focus type and rebuilds both lists.
 */
package com.privavik.eclipse.javascript.tern.bridge.model;

import com.privavik.eclipse.javascript.tern.JSPlugin;
import com.privavik.eclipse.javascript.tern.bridge.TernFileContext;
import com.privavik.eclipse.javascript.tern.bridge.typehierarchy.TypeHierarchyCollector;
import com.privavik.eclipse.javascript.tern.bridge.typehierarchy.TypeHierarchyQuery;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.jsdt.core.IJavaScriptElement;
import org.eclipse.wst.jsdt.core.IType;
import org.eclipse.wst.jsdt.core.ITypeHierarchy;
import org.eclipse.wst.jsdt.core.ITypeHierarchyChangedListener;
import org.eclipse.wst.jsdt.core.JavaScriptModelException;

public class TypeHierarchy implements ITypeHierarchy {

	private SourceType type;
	/**
	 * Index 0 is the focus type and each later index is its enclosing type, so the last entry is
	 * the outermost one.
	 */
	private List<IType> allTypes;
	private List<IType> subtypeTypes;

	public TypeHierarchy(SourceType type) {
		this.type = type;
		this.allTypes = new ArrayList<IType>();
		this.subtypeTypes = new ArrayList<IType>();
		this.subtypeTypes.add(type);
		collectTypes(type, this.allTypes);
	}

	public void addTypeHierarchyChangedListener(
			ITypeHierarchyChangedListener listener) {
	}

	public boolean contains(IType type) {
		return false;
	}

	public boolean exists() {
		return true;
	}

	public IType[] getAllClasses() {
		return allTypes.toArray(new IType[allTypes.size()]);
	}

	public IType[] getAllSubtypes(IType type) {
		return new IType[0];
	}

	public IType[] getAllSuperclasses(IType type) {
		// For allTypes [C, B, A], getAllSuperclasses(B) gives [A] and getAllSuperclasses(C) gives
		// [B, A]. A type not in the chain gives an empty array.
		int index = allTypes.indexOf(type);
		if (index < 0) {
			return new IType[0];
		}
		List<IType> superclasses = allTypes.subList(index+1, allTypes.size());
		return superclasses.toArray(new IType[superclasses.size()]);
	}

	public int getCachedFlags(IType type) {
		return 0;
	}

	public IType[] getRootClasses() {
		// Needs a non-empty allTypes, which the constructor and refresh give when they receive a
		// non-null type.
		return new IType[] {allTypes.get(allTypes.size()-1)};
	}

	public IType[] getSubclasses(IType type) {
		// Types in subtypeTypes are expanded from JSON, and the answers are recorded so a tree can
		// keep descending. For a chain type such as B in [C, B, A], the answer is C, and the
		// innermost type has none.
		if (this.subtypeTypes.contains(type)) {
			IType[] subtypes = ((SourceType)type).getSubtypes();
			this.subtypeTypes.addAll(Arrays.asList(subtypes));
			return subtypes;
		}
		for (IType t : this.allTypes) {
			if (t.equals(type)) {
				int index = this.allTypes.indexOf(t)-1;
				if (index >= 0) {
					return new IType[] {this.allTypes.get(index)};
				}
			}
		}
		return new IType[0];
	}

	public IType getSuperclass(IType type) {
		for (IType t : this.allTypes) {
			if (t.equals(type)) {
				int index = this.allTypes.indexOf(t)+1;
				if (index < this.allTypes.size()) {
					return this.allTypes.get(index);
				}
			}
		}
		return null;
	}

	public IType getType() {
		return type;
	}

	public void refresh(IProgressMonitor monitor)
			throws JavaScriptModelException {
		if (type.getSourceRange() != null) {
			TernFileContext context = new TernFileContext(type);
			if (!context.isValid()) {
				return;
			}
	
			try {
				TypeHierarchyCollector collector = new TypeHierarchyCollector(
						context);
				// The query position is the end of the type's source range; for example, offset
				// 120 and length 30 ask about position 150.
				context.getProject().request(
						new TypeHierarchyQuery(type.getSourceRange().getOffset()
								+ type.getSourceRange().getLength()),
						context.getFile(), collector);
				IJavaScriptElement element = collector.getElement();
				if (element instanceof SourceType) {
					type = (SourceType) element;
					// Both lists are cleared first so nothing from the old focus type remains.
					// getSubclasses needs subtypeTypes to start again with the new focus type.
					allTypes.clear();
					subtypeTypes.clear();
					subtypeTypes.add(type);
					collectTypes(type, allTypes);
				}
			} catch (Exception e) {
				// A failure is logged, and the previous hierarchy stays in place.
				JSPlugin.getDefault().log(e);
			}
		}
	}

	public void removeTypeHierarchyChangedListener(
			ITypeHierarchyChangedListener listener) {
	}

	public void store(OutputStream outputStream, IProgressMonitor monitor)
			throws JavaScriptModelException {
	}

	// Adds the type followed by each enclosing type, innermost first.
	private void collectTypes(IJavaScriptElement type, List<IType> allTypes) {
		// Recursion stops at the first parent that is not an IType, including a null parent,
		// because instanceof is false for null.
		if (type instanceof IType) {
			allTypes.add((IType) type);
			collectTypes(type.getParent(), allTypes);
		}
	}

}
