package com.privavik.eclipse.lsp4j;

import org.eclipse.lsp4j.TextDocumentPositionParams;

/**
 * The params of a typeHierarchy request: a document, a position in it, and the direction to
 * resolve.
 */
public class TypeHierarchyParams extends TextDocumentPositionParams {
	private TypeHierarchyDirection direction;

	public TypeHierarchyDirection getDirection() {
		return direction;
	}

	public void setDirection(TypeHierarchyDirection direction) {
		this.direction = direction;
	}
}
