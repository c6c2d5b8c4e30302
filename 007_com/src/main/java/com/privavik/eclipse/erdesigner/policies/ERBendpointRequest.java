/*
 * A bendpoint request that also carries whether the Ctrl key was held.
 */
package com.privavik.eclipse.erdesigner.policies;

import org.eclipse.gef.requests.BendpointRequest;

public class ERBendpointRequest extends BendpointRequest {

	private boolean ctrlPressed;

	public boolean isCtrlPressed() {
		return ctrlPressed;
	}

	public void setCtrlPressed(boolean ctrlPressed) {
		this.ctrlPressed = ctrlPressed;
	}


}
