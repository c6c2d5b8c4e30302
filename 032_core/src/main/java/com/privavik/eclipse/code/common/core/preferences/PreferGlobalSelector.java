/*
 * Shows two radio buttons that set whether project-local or system-global NPM commands run first,
 * and maps them to the project's preferGlobalNodejsApps flag. The constructor only builds widgets.
 * init sets the two buttons to opposite states and must run before apply.
 */
package com.privavik.eclipse.code.common.core.preferences;

import com.privavik.eclipse.code.common.core.internal.PlatformSWTUtil;
import com.privavik.eclipse.code.common.core.node.project.INodejsProject;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class PreferGlobalSelector {

	private Button localButton;
	private Button globalButton;

	public PreferGlobalSelector(final Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Preferred NPM Commands:");
		// The width hint of 300 gives the wrapping label below a width to wrap within.
		group.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).hint(300, SWT.DEFAULT).create());
		group.setLayout(new GridLayout(1, false));

		String message = "Terminal+ allows you to execute NPM commands installed locally to your project's node_modules. If the same command is installed on your system and locally in your project, which version do you prefer to be executed?";
		PlatformSWTUtil.createWrapLabel(group, message, 1);

		localButton = new Button(group, SWT.RADIO);
		localButton.setText("Project local");

		globalButton = new Button(group, SWT.RADIO);
		globalButton.setText("System global");
	}

	public void init(INodejsProject project) {
		boolean preferGlobal = project.preferGlobalNodejsApps();
		globalButton.setSelection(preferGlobal);
		localButton.setSelection(!preferGlobal);
	}

	/**
	 * Only the global button is read; local is implied when it is unselected.
	 */
	public void apply(INodejsProject project) {
		project.setPreferGlobalNodejsApps(globalButton.getSelection());
	}
}
