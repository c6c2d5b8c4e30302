/*
 * Holds one call site in final fields set only by the constructor: the hierarchy item to open, the
 * range of the call inside it and a display name, read by the view's open helper and the label
 * provider.
 */
package com.privavik.eclipse.lsp4e.operations.callHierarchy;

import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.Range;

/**
 * Represents a location for a call in the call hierarchy.
 */
public class LSCallLocation {

	private final CallHierarchyItem locationItem;
	private final Range locationRange;
	private final String callName;

	public LSCallLocation(CallHierarchyItem locationItem, Range locationRange, String callName) {
		this.locationItem = locationItem;
		this.locationRange = locationRange;
		this.callName = callName;
	}

	public CallHierarchyItem getLocationItem() {
		return locationItem;
	}

	public Range getLocationRange() {
		return locationRange;
	}

	public String getCallName() {
		return callName;
	}
}
