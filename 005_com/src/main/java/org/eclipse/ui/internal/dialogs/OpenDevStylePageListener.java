/*
 * Opens the preferences dialog on a fixed page id each time the listened-to widget is selected,
 * using the shell captured at construction as the dialog's parent.
 */
package org.eclipse.ui.internal.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Selection listener that opens the theme preferences page.
 *
 */
public class OpenDevStylePageListener extends SelectionAdapter {
	Shell shell;

	public OpenDevStylePageListener(Shell shell) {
		this.shell = shell;
	}

	public void widgetSelected(SelectionEvent e) {
		// Null for the displayed-page ids and for the page data leaves both unset.
		PreferencesUtil.createPreferenceDialogOn(
				shell,
				"com.privavik.eclipse.theming.preferences.themes", null, null);
	}

}
