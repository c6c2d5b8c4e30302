/*
 * Modal dialog that edits one map entry with a key field, a value field and a check box marking
 * the value as null. setEntry, called before open, supplies the entry to edit; after OK, getEntry
 * returns the edited or newly created entry. The list given to the constructor is used only to
 * reject a key already present. The fields are filled after the dialog area is built, and each key
 * change rechecks the key, enabling OK only when no error is found.
 */
package com.privavik.eclipse.jsf.wizards;

import java.util.Iterator;
import java.util.List;

import org.apache.myfaces.config.impl.digester.elements.MapEntries;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

final class MapEntryDialog extends TitleAreaDialog {

	/**
	 * Entry being edited; null for a new entry until okPressed creates one.
	 */
	private MapEntries.Entry entry;

	private final List existingEntries;

	private StringDialogField key;

	/**
	 * Value text saved when the null box is ticked, so unticking brings it back.
	 */
	private String lastValue;

	private SelectionButtonDialogField nullValue;

	private Composite root;

	private StringDialogField value;

	public MapEntryDialog(Shell shell, List entries) {
		super(shell);
		this.existingEntries = entries;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(IWizardStrings.MAP_VALUE);
	}

	protected Control createDialogArea(Composite parent) {
		setTitle(IWizardStrings.TITLE_MAP_VALUE);
		setMessage(IWizardStrings.DESCRIPTION_MAP_VALUE);

		final Composite pane = (Composite) super.createDialogArea(parent);
		root = new Composite(pane, SWT.NONE);
		// Two columns: label and text for key and value.
		root.setLayout(new GridLayout(2, false));
		root.setLayoutData(new GridData(GridData.FILL_BOTH));

		key = new StringDialogField();
		key.setLabelText(IWizardStrings.PROPERTY_KEY);
		key.doFillIntoGrid(root, 2);
		key.setDialogFieldListener(new IDialogFieldListener() {
			public void dialogFieldChanged(DialogField field) {
				revalidate();
			}
		});
		LayoutUtil.setHorizontalGrabbing(key.getTextControl(root));

		value = new StringDialogField();
		value.setLabelText(IWizardStrings.PROPERTY_VALUE);
		value.doFillIntoGrid(root, 2);
		LayoutUtil.setHorizontalGrabbing(value.getTextControl(root));

		// An empty cell puts the check box in the second column, under the value text.
		DialogField.createEmptySpace(root);

		nullValue = new SelectionButtonDialogField(SWT.CHECK);
		nullValue.setLabelText(IWizardStrings.NULL_VALUE);
		nullValue.doFillIntoGrid(root, 1);
		nullValue.setDialogFieldListener(new IDialogFieldListener() {
			public void dialogFieldChanged(DialogField field) {
				nullValueToggled();
			}
		});
		// fill in the fields once the dialog has been created
		parent.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// Deferred because revalidate enables the OK button, which JFace creates only
				// after the dialog area.
				delayedInit();
			}
		});
		return pane;
	}

	public MapEntries.Entry getEntry() {
		return entry;
	}

	/**
	 * Ticking saves and empties the value text and disables it; unticking restores the saved text
	 * and enables it.
	 */
	protected void nullValueToggled() {
		if (nullValue.isSelected()) {
			lastValue = value.getText();
			value.setText("");
			value.getTextControl(root).setEnabled(false);
		} else {
			value.setText(lastValue);
			value.getTextControl(root).setEnabled(true);
		}
	}

	protected void okPressed() {
		// A new entry is created when none was set, or when a null entry gets a value, as its
		// null-value marker cannot be cleared; otherwise the entry passed to setEntry is changed
		// in place. The caller puts getEntry in place of the entry it passed.
		if (entry == null || entry.isNullValue() && !nullValue.isSelected())
			entry = new MapEntries.Entry();
		// The key is trimmed but the value is kept exactly as typed.
		entry.setKey(key.getText().trim());
		if (nullValue.isSelected()) {
			entry.setValue(null);
			entry.setNullValue();
		} else {
			entry.setValue(value.getText());
		}
		super.okPressed();
	}

	/**
	 * The missing-key and duplicate-key results are merged by severity; an error disables OK and
	 * shows its message, anything milder clears the message.
	 */
	protected void revalidate() {
		IStatus status = JSFPageUtil.testRequiredField(key,
				IWizardStrings.FIELD_KEY);
		final IStatus status2 = testUnique();
		status = StatusUtil.getMoreSevere(status, status2);
		final boolean isError = status.getSeverity() == IStatus.ERROR;
		getButton(IDialogConstants.OK_ID).setEnabled(!isError);
		setErrorMessage(isError ? status.getMessage() : null);
	}

	public void setEntry(MapEntries.Entry entry) {
		this.entry = entry;
	}

	/**
	 * An empty key passes here since the required-field test reports it. When the key equals the
	 * edited entry's own key the scan is skipped, so editing "a" and keeping "a" passes, while
	 * changing it to "b" when an entry "b" exists fails.
	 */
	private IStatus testUnique() {
		String keyText = key.getText().trim();
		if (keyText.length() == 0)
			return StatusInfo.OK_STATUS;
		if (entry == null || !keyText.equals(entry.getKey())) {
			for (final Iterator i = existingEntries.iterator(); i.hasNext();) {
				MapEntries.Entry element = (MapEntries.Entry) i.next();
				if (element.getKey().equals(keyText))
					return new StatusInfo(IStatus.ERROR,
							IWizardStrings.ERROR_KEY_EXISTS);
			}
		}

		return StatusInfo.OK_STATUS;
	}

	/**
	 * Without an entry the fields stay empty; revalidate then disables OK for the empty key, and
	 * the message is cleared so the dialog does not open showing an error.
	 */
	private void delayedInit() {
		if (entry != null) {
			key.setText(entry.getKey());
			// A null value ticks the check box and applies its effect on the value field.
			if (entry.getValue() == null) {
				nullValue.setSelection(true);
				nullValueToggled();
			} else {
				value.setText(entry.getValue());
			}
		}
		revalidate();
		setErrorMessage(null);
	}
}
