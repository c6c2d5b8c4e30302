/*
 * Highlight event carrying a set of element IDs instead of one, with the base ID and node left
 * null.
 */
package com.privavik.eclipse.code.livepreview.events;

import com.privavik.eclipse.code.livepreview.common.LPElementID;

import java.util.HashSet;
import java.util.Set;

/**
 * An LPEvent replacement for highlight that supports multiple selection
 */
public class LPHighlightEvent extends LPEvent {
	private static final long serialVersionUID = -6204182447792023389L;

	private Set<LPElementID> lpIds;
	
	public LPHighlightEvent(Set<LPElementID> lpIds) {
		super(null, null, LPEventType.HIGHLIGHT);
		this.lpIds = lpIds;
	}
	
	/**
	 * Wraps the single ID in a new one-element set.
	 */
	public LPHighlightEvent(LPElementID lpId) {
		super(null, null, LPEventType.HIGHLIGHT);
		lpIds = new HashSet<LPElementID>();
		lpIds.add(lpId);
	}

	public Set<LPElementID> getLpIds() {
		return lpIds;
	}

	public void setLpIds(Set<LPElementID> lpIds) {
		this.lpIds = lpIds;
	}
	
	/**
	 * The copy shares this event's ID set; LPEventManager then gives each copy its own
	 * per-deployment set, leaving the original's set untouched.
	 */
	public LPHighlightEvent cloneEvent() {
		LPHighlightEvent clone = new LPHighlightEvent(this.lpIds);
		clone.setEventType(getEventType());
		clone.setLpId(getLpId());
		clone.setNode(getNode());
		return clone;
	}
}
