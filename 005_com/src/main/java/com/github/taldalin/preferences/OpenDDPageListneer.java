/*
 * Selection listener that, when its widget is selected, builds an Eclipse preference dialog on the
 * stored shell with one fixed preference page id selected.
 */
package com.github.taldalin.preferences;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class OpenDDPageListneer extends SelectionAdapter {
	Shell shell;

	public OpenDDPageListneer(Shell shell) {
		this.shell = shell;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The two null arguments pass no list of displayed page ids and no page data; the created
		// dialog is returned by the call but not kept.
		PreferencesUtil.createPreferenceDialogOn(shell,
				"com.privavik.eclipse.theming.preferences", null, null);
	}

}
