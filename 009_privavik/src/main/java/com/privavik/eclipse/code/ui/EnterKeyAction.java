/*
 * Link action carrying extra text that names compatible product keys. Executing it replaces the
 * container's content with the key-entry page.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.LinkIcon;
import com.privavik.eclipse.code.controls.IControlContainer;
import com.privavik.eclipse.code.controls.keyentry.EnterKeyContentProvider;

public class EnterKeyAction extends LinkActionWithInfo {

	private IControlContainer container;

	public EnterKeyAction(IControlContainer controlContainer) {
		// The second string holds two lines separated by a CR LF pair.
		super("<a>Enter Key</a> for a CodeMix license or compatible product from Examplesoft", "MyEclipse Professional or Higher\r\nWebclipse Personal or Commercial Key", LinkIcon.EnterKey);
		container = controlContainer;
	}

	@Override
	public void execute() {
		container.showContent(new EnterKeyContentProvider());
	}
}
