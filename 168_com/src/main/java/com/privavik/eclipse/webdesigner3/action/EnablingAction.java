package com.privavik.eclipse.webdesigner3.action;

import org.eclipse.jface.action.Action;

/**
 * An action that works out for itself whether it can run: updateEnablement() enables it exactly when
 * canEnable() says so (e.g. Copy only while the editor has something to copy).
 */
public abstract class EnablingAction extends Action {

	/** Whether the action can run now. */
	protected abstract boolean canEnable();

	public void updateEnablement() {
		setEnabled(canEnable());
	}
}
