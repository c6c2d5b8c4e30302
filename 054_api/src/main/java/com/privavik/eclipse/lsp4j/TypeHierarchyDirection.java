package com.privavik.eclipse.lsp4j;

/**
 * Which side of a type hierarchy a typeHierarchy request resolves: the subtypes, the supertypes,
 * or both. Sent as its number (Children 0, Parents 1, Both 2).
 */
public enum TypeHierarchyDirection {
	Children, Parents, Both
}
