package com.privavik.eclipse.core.portability.wizard;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;

/**
 * A label and a single-line text field, as the licence dialogs and wizard pages lay them out.
 */
public class SimpleStringDialogField extends StringDialogField {
}
