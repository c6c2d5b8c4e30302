/*
 * Selection listener that creates a preferences dialog on a fixed page id, parented to the shell
 * given at construction.
 */
package org.eclipse.ui.internal.ide.application.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

class OpenDevStylePageListener extends SelectionAdapter {

	Shell shell;

	public OpenDevStylePageListener(Shell shell) {
		this.shell = shell;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// The null arguments mean no page filter and no page data.
		PreferencesUtil.createPreferenceDialogOn(shell, "com.privavik.eclipse.theming.preferences", //$NON-NLS-1$
				null, null);
	}

}
