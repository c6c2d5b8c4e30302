package com.privavik.eclipse.j2eedt.facet.ui;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A data model facet page with "input fields" like text or combo box from
 * JavaDT library.
 */
public abstract class MEDataModelFacetInstallFieldsPage extends
		MEDataModelFacetInstallPage {
	/**
	 * One interface covering text, button and list callbacks lets a single adapter serve every
	 * field type.
	 */
	protected interface ITypeFieldsAdapter extends IStringButtonAdapter,
			IDialogFieldListener, IListAdapter {
	}

	/**
	 * Each callback is forwarded to a protected hook that does nothing unless overridden.
	 */
	private class TypeFieldsAdapter implements ITypeFieldsAdapter {
		public void changeControlPressed(DialogField field) {
			fieldChangeControlPressed(field);
		}

		public void dialogFieldChanged(DialogField field) {
			fieldDialogFieldChanged(field);
		}

		public void customButtonPressed(ListDialogField field, int index) {
			fieldCustomButtonPressed(field, index);
		}

		public void selectionChanged(ListDialogField field) {
			fieldSelectionChanged(field);
		}

		public void doubleClicked(ListDialogField field) {
			fieldDoubleClicked(field);
		}
	}

	/**
	 * One adapter instance is shared by all fields of the page.
	 */
	private TypeFieldsAdapter adapter = new TypeFieldsAdapter();

	/**
	 * @param pageName
	 *            the name of the page
	 */
	public MEDataModelFacetInstallFieldsPage(final String pageName) {
		super(pageName);
	}

	/**
	 * Fires from the dialog field
	 * 
	 * @param field
	 *            {@link DialogField} object.
	 */
	protected void fieldDialogFieldChanged(final DialogField field) {
		// does nothing by default
	}

	/**
	 * The change button for the given {@link DialogField} is pressed.
	 * 
	 * @param field
	 *            {@link DialogField} object.
	 */
	protected void fieldChangeControlPressed(final DialogField field) {
		// does nothing by default
	}

	/**
	 * The button of the {@link ListDialogField} identified by the index is
	 * pressed.
	 * 
	 * @param field
	 *            {@link ListDialogField} object.
	 * @param index
	 *            the index of the button pressed
	 */
	protected void fieldCustomButtonPressed(final ListDialogField field,
			final int index) {
		// does nothing by default
	}

	/**
	 * An item in the {@link ListDialogField} is selected/deselected.
	 * 
	 * @param field
	 *            {@link ListDialogField} object.
	 */
	protected void fieldSelectionChanged(final ListDialogField field) {
		// does nothing by default
	}

	/**
	 * An item is double clicked in the {@link ListDialogField}.
	 * 
	 * @param field
	 *            {@link ListDialogField} object.
	 */
	protected void fieldDoubleClicked(final ListDialogField field) {
		// does nothing by default
	}

	/**
	 * Override to extend functionality
	 */
	protected abstract void createFields(ITypeFieldsAdapter listAdapter);

	/**
	 * Override to extend functionality
	 */
	protected abstract void createControls(Composite container);

	/**
	 * Final so subclasses customise only through createFields and createControls.
	 */
	protected final Composite createTopLevelComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Fields are created before controls so createControls can lay out fields that already
		// exist.
		createFields(adapter);
		createControls(composite);
		// The dialog font is applied after all controls exist, so every control gets it.
		Dialog.applyDialogFont(parent);
		return composite;
	}
}
