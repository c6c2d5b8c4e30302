package com.privavik.eclipse.lsp4j;

import java.util.List;

import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;

/**
 * A type hierarchy item as the typeHierarchy request answers it: the lsp4j item plus its resolved
 * parents (supertypes) and children (subtypes), each again such an item.
 */
public class TypeHierarchyItem extends org.eclipse.lsp4j.TypeHierarchyItem {
	private List<TypeHierarchyItem> parents;
	private List<TypeHierarchyItem> children;

	public TypeHierarchyItem(String name, SymbolKind kind, String uri, Range range, Range selectionRange) {
		super(name, kind, uri, range, selectionRange);
	}

	public List<TypeHierarchyItem> getParents() {
		return parents;
	}

	public void setParents(List<TypeHierarchyItem> parents) {
		this.parents = parents;
	}

	public List<TypeHierarchyItem> getChildren() {
		return children;
	}

	public void setChildren(List<TypeHierarchyItem> children) {
		this.children = children;
	}
}
