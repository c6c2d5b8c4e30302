package com.privavik.eclipse.code.common.portability.wizard;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * Base of the dialog fields in this package: the platform's dialog field, with its widget,
 * column and enablement helpers under the names these fields call.
 */
public class DialogField extends org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField {

	protected final boolean isUsable(Control control) {
		return isOkToUse(control);
	}

	protected final void validateColumns(int nColumns) {
		assertEnoughColumns(nColumns);
	}

	protected static GridData createLabelGridData(int span) {
		return gridDataForLabel(span);
	}

	@Override
	protected void updateEnableState() {
		updateEnabledState();
	}

	/** Brings the widgets' enablement in line with the field's; subclasses add their widgets. */
	protected void updateEnabledState() {
		super.updateEnableState();
	}
}
