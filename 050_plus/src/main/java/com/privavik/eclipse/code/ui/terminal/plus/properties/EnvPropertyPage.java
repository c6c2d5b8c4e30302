/*
 * Per-project counterpart of the environment variable preference page, storing the variables as a
 * persistent property of the selected project under EnvironmentTerminalContributor.PROP_ID.
 * createContents parses the stored string with PropsPersistence into a KeyValueEditorComposite,
 * and performOk serializes the editor's entries back into the same property. When the page's
 * element is not an IProject, neither method touches storage and the editor opens empty.
 */
package com.privavik.eclipse.code.ui.terminal.plus.properties;

import com.privavik.eclipse.code.terminal.plus.contributors.EnvironmentTerminalContributor;
import com.privavik.eclipse.code.terminal.plus.contributors.model.KeyValue;
import com.privavik.eclipse.code.terminal.plus.contributors.model.PropsPersistence;
import com.privavik.eclipse.code.ui.terminal.plus.internal.KeyValueEditorComposite;
import com.privavik.eclipse.code.ui.terminal.plus.internal.TerminalPlusPlugin;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class EnvPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	private KeyValueEditorComposite keyValueEditor;

	public EnvPropertyPage() {
		setTitle("Environment variables");
		setDescription("Custom environment variables to set in Terminal+:");
	}

	@Override
	protected Control createContents(Composite parent) {
		// Starts as an empty list so the editor always receives one, even when the element is not
		// a project or the read fails.
		ArrayList<KeyValue> envProps = new ArrayList<>();
		final IAdaptable element = getElement();
		if (element instanceof IProject) {
			final IProject project = (IProject) element;
			try {
				// A property that was never set comes back null; stripToEmpty turns that into ""
				// and trims surrounding whitespace before parsing.
				envProps = PropsPersistence.loadEnvProps(StringUtils.stripToEmpty(
						project.getPersistentProperty(EnvironmentTerminalContributor.PROP_ID)));
			} catch (final CoreException e) {
				// After a read failure the page opens with an empty list, and OK then overwrites
				// the property with whatever the user enters.
				TerminalPlusPlugin.getDefault().log(e);
			}
		}
		keyValueEditor = new KeyValueEditorComposite(parent, envProps);
		return keyValueEditor;
	}

	@Override
	public boolean performOk() {
		final IAdaptable element = getElement();
		if (element instanceof IProject) {
			final IProject project = (IProject) element;
			try {
				project.setPersistentProperty(EnvironmentTerminalContributor.PROP_ID,
						PropsPersistence.saveEnvProps(keyValueEditor.getEnvProps()));
			} catch (final CoreException e) {
				TerminalPlusPlugin.getDefault().log(e);
			}
		}
		return super.performOk();
	}

}
