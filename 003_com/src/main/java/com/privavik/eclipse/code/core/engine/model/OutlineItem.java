/*
 * One node of an outline tree, with label, type, range, a children array and a parent link that
 * setParent can change after construction.
 */
package com.privavik.eclipse.code.core.engine.model;

import com.google.common.base.Objects;

/**
 * Holds information about the particular outline node and has information about children and parent
 */
public class OutlineItem {
	private String label;
	private int type;
	private Range range;
	private OutlineItem parent;
	private OutlineItem[] children;

	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}

	public Range getRange() {
		return range;
	}

	public OutlineItem getParent() {
		return parent;
	}

	public OutlineItem[] getChildren() {
		return children;
	}

	public void setParent(OutlineItem parent) {
		this.parent = parent;
	}
	
	@Override
	public int hashCode() {
		// Hashes the range alone, so items that equals accepts, which need the same range, always
		// share a hash.
		return Objects.hashCode(range);
	}
	
	@Override
	public boolean equals(Object obj) {
		// Calls equals on the other item's range and label, so those two must be non-null or a
		// NullPointerException follows.
		if(obj instanceof OutlineItem && ((OutlineItem)obj).range.equals(range) && ((OutlineItem)obj).getLabel().equals(getLabel())) {
			return true;
		}
		return false;
	}
}
