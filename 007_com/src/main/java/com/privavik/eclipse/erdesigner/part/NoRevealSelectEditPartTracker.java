package com.privavik.eclipse.erdesigner.part;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.tools.SelectEditPartTracker;

/**
 * Under some conditions, after a mouse down, an editor tries to reveal editparts.
 * These conditions can happen when a tool does not filter on certain events.
 */
public class NoRevealSelectEditPartTracker extends SelectEditPartTracker {
	private static final int FLAG_ENABLE_DIRECT_EDIT = 128;

	public NoRevealSelectEditPartTracker(EditPart owner) {
		super(owner);
	}
	
	/**
	 * Only a release that ends a drag is handled: it selects, may start direct edit, then ends the
	 * tracker. Other releases return false.
	 */
	protected boolean handleButtonUp(int button) {
		if (isInState(STATE_DRAG)) {
			performSelection();
			if (getFlag(FLAG_ENABLE_DIRECT_EDIT))
				performDirectEdit();
			setState(STATE_TERMINAL);
			return true;
		}
		return false;
	}
}
