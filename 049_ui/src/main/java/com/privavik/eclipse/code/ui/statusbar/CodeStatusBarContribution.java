/*
 * Creates the engine status control when the workbench builds this status-bar contribution, and
 * registers each created control with the shared status-bar service, which the control leaves
 * again when it is disposed.
 */
package com.privavik.eclipse.code.ui.statusbar;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

@SuppressWarnings("restriction")
public class CodeStatusBarContribution extends WorkbenchWindowControlContribution {

	public CodeStatusBarContribution() {
		setVisible(true);
		setId("codemix.statusbar.contribution.state");
	}

	@Override
	protected Control createControl(Composite parent) {
		CodeStatusBarControl control = new CodeStatusBarControl(parent);
		CodeStatusBarService.getInstance().registerControl(control);
		return control;
	}

}
