/*
 * Runs the inherited wizard launch with mode 2 instead of 1.
 */
package com.privavik.eclipse.ws.xfire.actions;

import org.eclipse.jface.action.IAction;

public class NewXFireClientActionDelegate extends
		NewXFireTopDownServiceActionDelegate {
	
	@Override
	public void run(IAction action) {
		this.mode = 2;
		super.run(action);
	}
}
