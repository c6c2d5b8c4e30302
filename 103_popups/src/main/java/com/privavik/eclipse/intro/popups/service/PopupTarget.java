package com.privavik.eclipse.intro.popups.service;

import com.privavik.eclipse.intro.popups.animation.IAnimationTargetProvider;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Represents a target window for a popup.
 * 
 * 
 */
public abstract class PopupTarget implements IAnimationTargetProvider {

	/**
	 * A target holds at most one popup; initPopup replaces it.
	 */
	private PopupLayout layout;
	private Popup popup;

	/**
	 * Create a new target with the given layout.
	 * 
	 * @param layout
	 */
	protected PopupTarget(PopupLayout layout) {
		this.layout = layout;
	}

	/**
	 * Initialize the popup target. Sets up the relationship between the target
	 * and the popup.
	 * 
	 * @param popup
	 */
	public void initPopup(Popup popup) {
		// The layout computes the location as soon as the popup is attached.
		this.popup = popup;
		layout.updateLocation(this.popup);
	}

	protected Popup getPopup() {
		return popup;
	}

	/**
	 * Gets the parent shell for the popup.
	 * 
	 * @return Shell
	 */
	public abstract Shell getParentShell();

	/**
	 * Gets the target control for the popup.
	 * 
	 * @return Control
	 */
	protected abstract Control getTargetControl();

	/**
	 * Check whether the target will agree with a popup being made visible.
	 * 
	 * @return true if allowed to be visible, false if not
	 */
	protected boolean canBeVisible() {
		return true;
	}

	/**
	 * This method should be called when the target control moves, is resized,
	 * or the whole parent shell moves or resizes.
	 */
	protected void targetPositionChanged() {
		// Does nothing before initPopup or after the popup is disposed.
		if (popup != null && !popup.isDisposed()) {
			layout.updateLocation(popup);
			popup.getShell().redraw();
		}
	}

	/**
	 * This method should be called when the target control first becomes
	 * visible or goes offscreen.
	 */
	protected void targetVisibilityChanged() {
		if (popup != null && !popup.isDisposed()) {
			layout.updateVisibility(popup);
			popup.getShell().redraw();
		}
	}

	/**
	 * Draw the lines and target box attached to this popup provided in the
	 * layout for this target.
	 * 
	 * @param gc
	 */
	public void drawLines(GC gc) {
		// Unlike the other callbacks, this checks only for null, not for disposal.
		if (popup != null) {
			layout.drawLines(popup, gc);
		}
	}

	/**
	 * Dispose the popup if it is still alive.
	 */
	protected void dispose() {
		// Safe to call repeatedly: an already disposed popup is skipped.
		if (popup != null && !popup.isDisposed()) {
			popup.dispose();
		}
	}

}
