/*
 * Supplies the outline's top-level rows from an IOutlineProvider. It returns a single placeholder
 * while computing or when unavailable. Otherwise it returns the root's children after hiding nodes
 * that come from other files. Visibility is decided recursively, so a node from another file stays
 * only if one of its children is visible.
 */
package com.privavik.eclipse.javascript.tern.outline;

import java.util.ArrayList;
import java.util.List;

import tern.eclipse.ide.ui.views.IOutlineProvider;
import tern.eclipse.ide.ui.views.TernOutlineContentProvider;
import tern.server.protocol.outline.IJSNode;

public class OutlineContentProvider extends TernOutlineContentProvider {

	/**
	 * Shared one-element arrays let the viewer show the inherited placeholder nodes without
	 * allocating on each call.
	 */
	private static final Object[] COMPUTING_NODES = { COMPUTING_NODE };
	private static final Object[] ANAVAILABLE_NODES = { UNAVAILABLE_NODE };
	private static final Object[] EMPTY_ARRAY = new Object[0];
	
	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IOutlineProvider) {
			IOutlineProvider outlineProvider = (IOutlineProvider) inputElement;
			IOutlineProvider.State outlineState = outlineProvider.getOutlineState();
			switch (outlineState) {
			case Computing:
				return COMPUTING_NODES;			
			case Done:
				IJSNode root = outlineProvider.getRoot();
				if (root != null) {
					Object[] childrenNodes = root.getChildren().toArray();
					if (childrenNodes != null) {
						childrenNodes = filterRoots(childrenNodes);
					}
					return childrenNodes;
				}
				// A Done state with no root falls through to the empty array.
				break;
			case Unavailable:
				return ANAVAILABLE_NODES;		
			}
		}
		return EMPTY_ARRAY;
	}

	private Object[] filterRoots(Object[] childrenNodes) {
		List<Object> result = new ArrayList<Object>();
		for (Object node : childrenNodes) {
			if (isVisible(node)) {
				result.add(node);
			}
		}
		return result.toArray();
	}
	
	private boolean isVisible(Object element) {
		// Anything that is not a JSOutlineNode, plain IJSNode instances included, is hidden.
		if (element instanceof JSOutlineNode) {
			JSOutlineNode node = (JSOutlineNode) element;
			// Nodes whose value is not true belong to this file and are always shown.
			if (OpenInEditorHelper.isFromOtherFile(node)) {
				if (JSOutlineNode.PROTO_RES_TYPE.equals(node.getResolutionType())
						&& !node.isPrototype()) {
					// hide prototype members resolved from other files
					return false;
				}
			} else {
				return true;
			}
			// a node from another file is shown only if a child is visible
			List<IJSNode> children = node.getChildren();
			for (IJSNode child : children) {
				if (isVisible(child)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

}
