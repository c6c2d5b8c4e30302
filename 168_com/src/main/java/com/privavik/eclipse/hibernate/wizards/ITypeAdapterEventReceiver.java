/*
 * Callbacks a wizard page implements to react to dialog-field events: browse press, custom button
 * by index, value change, list selection.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;

public interface ITypeAdapterEventReceiver {

	public void typePageChangeControlPressed(DialogField field);

	public void typePageCustomButtonPressed(DialogField field, int index);

	public void typePageDialogFieldChanged(DialogField field);

	public void listAdapterSelectionChanged(DialogField field);

}
