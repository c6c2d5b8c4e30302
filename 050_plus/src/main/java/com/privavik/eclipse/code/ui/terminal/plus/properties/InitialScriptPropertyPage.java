/*
 * Per-project counterpart of the initial commands preference page, keeping the text in the
 * project's persistent property under RunCommandsTerminalContributor.PROP_ID. createContents shows
 * the stored text in a bordered StyledText, and performOk writes the editor text back. Both
 * methods skip storage when the element is not an IProject. Unlike the preference page, this page
 * saves the text as typed, without trimming it.
 */
package com.privavik.eclipse.code.ui.terminal.plus.properties;

import com.privavik.eclipse.code.terminal.plus.contributors.RunCommandsTerminalContributor;
import com.privavik.eclipse.code.ui.terminal.plus.internal.TerminalPlusPlugin;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class InitialScriptPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	private StyledText editor;

	public InitialScriptPropertyPage() {
		setTitle("Initial commands");
		setDescription("Additional commands to execute in Terminal+ during initialization");
	}

	@Override
	protected Control createContents(Composite parent) {
		editor = new StyledText(parent, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(editor);
		final IAdaptable element = getElement();
		if (element instanceof IProject) {
			final IProject project = (IProject) element;
			try {
				// stripToEmpty maps a property that was never set (null) to "" and trims
				// surrounding whitespace before display.
				final String value = StringUtils
						.stripToEmpty(project.getPersistentProperty(RunCommandsTerminalContributor.PROP_ID));
				editor.setText(value);
			} catch (final CoreException e) {
				// After a read failure the editor stays empty and the error is logged; pressing OK
				// then stores the empty or newly typed text.
				TerminalPlusPlugin.getDefault().log(e);
			}
		}
		return editor;
	}

	@Override
	public boolean performOk() {
		final IAdaptable element = getElement();
		if (element instanceof IProject) {
			final IProject project = (IProject) element;
			try {
				project.setPersistentProperty(RunCommandsTerminalContributor.PROP_ID, editor.getText());
			} catch (final CoreException e) {
				TerminalPlusPlugin.getDefault().log(e);
			}
		}
		return super.performOk();
	}

}
