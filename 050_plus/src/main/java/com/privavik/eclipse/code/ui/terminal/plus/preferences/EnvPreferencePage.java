/*
 * Edits the workbench-wide list of Terminal+ environment variables. createContents reads the
 * serialized "envProps" string from the instance-scope preference node, parses it with
 * PropsPersistence and shows the entries in a KeyValueEditorComposite. performOk serializes the
 * editor's entries with the same helper and writes them back to the same node and key, so the node
 * name and key must match in both methods for a saved list to load again.
 */
package com.privavik.eclipse.code.ui.terminal.plus.preferences;

import com.privavik.eclipse.code.terminal.plus.contributors.model.KeyValue;
import com.privavik.eclipse.code.terminal.plus.contributors.model.PropsPersistence;
import com.privavik.eclipse.code.ui.terminal.plus.internal.KeyValueEditorComposite;

import java.util.ArrayList;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;

public class EnvPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private KeyValueEditorComposite keyValueEditor;

	public EnvPreferencePage() {
		setTitle("Environment Variables");
		setDescription("Custom environment variables to set in Terminal+:");
	}

	@Override
	public void init(IWorkbench workbench) {

	}

	@Override
	protected Control createContents(Composite parent) {
		// A missing key yields "", so loadEnvProps gets an empty string, not null, before anything
		// has been saved.
		final ArrayList<KeyValue> envProps = PropsPersistence.loadEnvProps(InstanceScope.INSTANCE
				.getNode("com.privavik.eclipse.code.terminal.plus.contributors").get("envProps", ""));
		// Kept in a field because performOk reads the edited entries from it, so createContents
		// must have run first.
		keyValueEditor = new KeyValueEditorComposite(parent, envProps);
		return keyValueEditor;
	}

	@Override
	public boolean performOk() {
		final IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.terminal.plus.contributors");
		node.put("envProps", PropsPersistence.saveEnvProps(keyValueEditor.getEnvProps()));
		try {
			// flush writes the node to its backing store now; a failure is only printed, and
			// performOk still returns the superclass result.
			node.flush();
		} catch (final BackingStoreException e) {
			e.printStackTrace();
		}
		return super.performOk();
	}

}
