/*
 * Link action with the activation icon that swaps the container's content for the key-activation
 * page. It is enabled only while the core reports that an entered key still needs activating.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.LinkIcon;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.controls.IControlContainer;
import com.privavik.eclipse.code.controls.activation.MainActivationContentProvider;

public class ActivateKeyAction extends ContentAction {

	private IControlContainer container;

	public ActivateKeyAction(IControlContainer container) {
		super("<a>Activate Key</a> to begin using the entered License Key", LinkIcon.Activate);
		this.container = container;
	}

	@Override
	public boolean isEnabled() {
		// Asks the core each time the enabled state is checked, so the link follows changes in
		// activation state.
		return ViperCore.getDefault().needsActivationOfKey();
	}

	@Override
	public void execute() {
		container.showContent(new MainActivationContentProvider());
	}

}
