/*
 * Shows or hides a composite when a button is selected, based on a configuration-scope preference
 * and the button's state. The exclude flag and visibility are set together, then the parent is
 * laid out again.
 */
package org.eclipse.ui.internal.ide.application.dialogs;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

final class ShowHideStartupNotice extends SelectionAdapter {
	private final Composite parent;
	private final GridData gd;
	private final Composite comp;
	private Button promptOption;

	private ShowHideStartupNotice(Composite parent, GridData gd, Composite comp, Button promptOption) {
		this.parent = parent;
		this.gd = gd;
		this.comp = comp;
		this.promptOption = promptOption;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt
	 * .events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent event) {
		boolean usingStartup = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.startup") //$NON-NLS-1$
				.getBoolean("useNewStartupDialog", true); //$NON-NLS-1$
		// Hidden if the preference (default true) is false or the button is checked; preference
		// true with the button unchecked shows it.
		gd.exclude = !usingStartup || promptOption.getSelection();
		comp.setVisible(!gd.exclude);
		parent.layout(true);
	}
}
