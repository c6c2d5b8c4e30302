/*
 * Pairs one server call hierarchy item with the call sites that link it to its parent in the tree.
 * The handler leaves the location list null for roots built from a prepare request.
 */
package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import org.eclipse.lsp4j.CallHierarchyItem;

import java.util.List;

public class LSCallHierarchyElement {
	private CallHierarchyItem callHierarchyItem;
	private List<LSCallLocation> callLocations;

	public LSCallHierarchyElement(CallHierarchyItem callHierarchyItem, List<LSCallLocation> callLocations) {
		this.callHierarchyItem = callHierarchyItem;
		this.callLocations = callLocations;
	}

	public CallHierarchyItem getCallHierarchyItem() {
		return callHierarchyItem;
	}

	public List<LSCallLocation> getCallLocations() {
		return callLocations;
	}
}
