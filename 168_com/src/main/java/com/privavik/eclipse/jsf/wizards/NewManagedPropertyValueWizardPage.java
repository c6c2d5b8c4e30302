/*
 * Edits the value of a managed property with one of three control sets (simple value, map entries,
 * list entries) stacked on the same composite. lastControls picks the active set and is changed
 * only through setPropertyKind, which the properties page calls when the user picks a kind.
 * Validation, field events, editor initialization and filling the element are all delegated to the
 * active set.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.jsf.facesmodel.ManagedProperty;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;

public final class NewManagedPropertyValueWizardPage extends
		WizardPageWithCodegenSupport {
	/**
	 * Order must match the kind constants of the properties page: index 0 simple, 1 map, 2 list.
	 */
	private final IManagePropertyValueControls[] controls = new IManagePropertyValueControls[] {
			new SimpleManagedPropertyControls(), new MapManagedPropertyControls(
					this), new ListManagedPropertyControls(this) };

	public NewManagedPropertyValueWizardPage() {
		super("ManagedPropertyValueWizardPage", //$NON-NLS-N$"
				IWizardStrings.PAGE_TITLE_MANAGED_PROPERTY_VALUE,
				IWizardStrings.PAGE_DESC_MANAGED_PROPERTY_VALUE,
				new ManagedProperty());
	}

	public NewManagedPropertyValueWizardPage(ManagedProperty theProperty) {
		super("ManagedPropertyValueWizardPage", //$NON-NLS-N$"
				IWizardStrings.PAGE_TITLE_EDITOR_MANAGED_PROPERTY_VALUE,
				IWizardStrings.PAGE_DESC_EDITOR_MANAGED_PROPERTY_VALUE,
				theProperty);
	}

	protected void completeControl(Composite superComposite) {
		super.completeControl(superComposite);

		if (isEditor()) {
			revalidateDialog();
		}
	}

	protected boolean canBeArrayOrPrimitive(DialogField theField) {
		return true;
	}

	protected boolean canGenerateClassFor(StringButtonDialogField theField) {
		return false;
	}

	protected IStatus childValidate() {
		return getCurrentControls().validate();
	}

	protected void createFields(Composite superComposite) {
		// All three control sets are built once on a StackLayout; only the active one is
		// activated, and setPropertyKind swaps between them later.
		StackLayout layout = new StackLayout();
		superComposite.setLayout(layout);

		for (int cnt = 0; cnt < controls.length; cnt++) {
			IManagePropertyValueControls curControls = controls[cnt];
			curControls.createControls(superComposite, getAdapter(),
					getAdapter(), getAdapter());
		}

		getCurrentControls().activate();
	}

	private IManagePropertyValueControls getCurrentControls() {
		return controls[lastControls];
	}

	protected void dialogFieldListSelectionChanged(DialogField theField) {
		getCurrentControls().listSelectionChanged(theField);
	}

	protected void dialogFieldCustomButtonPressed(DialogField theField,
			int theIndex) {
		getCurrentControls().customButtonPressed(theField, theIndex);
	}

	protected void fieldControlPressed(DialogField theField) {
		// no buttons
	}

	protected void processFieldChange(DialogField theField) {
		getCurrentControls().fieldChanged(theField);
	}

	protected void initializeAsEditor() {
		getCurrentControls().initialize((ManagedProperty) getElement());
	}

	protected void fillElement(Object el) {
		ManagedProperty mpw = (ManagedProperty) el;
		// Value, list entries and map entries are cleared first so only the active kind's data
		// remains, even if the property held another kind before.
		mpw.setValue(null);
		mpw.setListEntries(null);
		mpw.setMapEntries(null);

		getCurrentControls().fillProperty(mpw);
	}

	/**
	 * Index into controls; 0 selects the simple controls until setPropertyKind changes it.
	 */
	private int lastControls = 0;

	@Override
	protected boolean isConfigSelectable() {
		return false;
	}

	protected void dialogFieldDoubleClicked(DialogField theField) {
		getCurrentControls().fieldDoubleClicked(theField);
	}

	public void setPropertyKind(int newKind) {
		// The old set is inactivated before the index changes, then the new one is activated and
		// the page revalidated; the error message is cleared after that.
		getCurrentControls().inactivate();
		lastControls = newKind;
		getCurrentControls().activate();

		revalidateDialog();
		setErrorMessage(null);
	}

	public void completeProperty(ManagedProperty theManagedProperty) {
		setElement(theManagedProperty);
		updateEditData();
	}

}
