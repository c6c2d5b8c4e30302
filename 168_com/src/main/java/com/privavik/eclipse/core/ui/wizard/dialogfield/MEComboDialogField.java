package com.privavik.eclipse.core.ui.wizard.dialogfield;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;

/**
 * A label and a combo, created with the given SWT combo style (for example a read-only drop-down
 * list of library modules).
 */
public class MEComboDialogField extends ComboDialogField {

    public MEComboDialogField(int flags) {
        super(flags);
    }
}
