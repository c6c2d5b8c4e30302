/*
 * Lets the user edit, as free text, the commands Terminal+ keeps under "runcommands" in the
 * instance-scope preference node. createContents fills a bordered StyledText with the stored text,
 * or leaves it empty when nothing is stored. performOk writes the trimmed text back to the same
 * node and key and flushes it, using the editor field that createContents sets.
 */
package com.privavik.eclipse.code.ui.terminal.plus.preferences;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;

public class InitialScriptPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private StyledText editor;

	public InitialScriptPreferencePage() {
		setTitle("Initial commands");
		setDescription("Additional commands to execute in Terminal+ during initialization");
	}

	@Override
	public void init(IWorkbench workbench) {

	}

	@Override
	protected Control createContents(Composite parent) {
		editor = new StyledText(parent, SWT.BORDER);
		// Grabbing space in both directions lets the editor fill the page, as long as the parent
		// uses a grid layout.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(editor);
		final String text = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.terminal.plus.contributors")
				.get("runcommands", "");
		editor.setText(text);
		return editor;
	}

	@Override
	public boolean performOk() {
		// Trimming drops leading and trailing blank lines and spaces, so an editor holding only
		// whitespace saves "".
		final String cmds = editor.getText().trim();

		final IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.terminal.plus.contributors");
		node.put("runcommands", cmds);
		try {
			node.flush();
		} catch (final BackingStoreException e) {
			e.printStackTrace();
		}
		return super.performOk();
	}

}
