/*
 * Root page of the Terminal+ preference area: it stores no settings and only shows a wrapping
 * description label inside a margin-free, one-column grid.
 */
package com.privavik.eclipse.code.ui.terminal.plus.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TerminalPlusCategoryPage extends PreferencePage implements IWorkbenchPreferencePage {

	public TerminalPlusCategoryPage() {
		setTitle("CLI Tools");
	}

	@Override
	public void init(IWorkbench workbench) {

	}

	@Override
	protected Control createContents(Composite parent) {
		// Category page showing a short description of the Terminal+ preferences
		final Composite c = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().applyTo(c);
		final Label lbl = new Label(c, SWT.WRAP);
		lbl.setText(
				"The Terminal+ preference area allows control over advanced behavior of the terminal including populating environmental variables of executing additional instructions as the shell is configured.");
		// A wrapping label needs a width to compute its height. The 250-pixel hint sets its
		// preferred width, and grabbing horizontally lets it stretch with the page, so the text
		// wraps instead of widening the dialog.
		GridDataFactory.fillDefaults().grab(true, false).hint(250, SWT.DEFAULT).applyTo(lbl);
		return c;
	}

}
