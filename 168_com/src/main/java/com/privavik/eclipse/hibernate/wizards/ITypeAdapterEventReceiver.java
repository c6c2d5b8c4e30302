package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.portability.wizard.DialogField;

/**
 * Callbacks that a dialog-field adapter forwards to its page: browse button, custom button by
 * index, field change and list selection.
 */
public interface ITypeAdapterEventReceiver {

	public void typePageChangeControlPressed(DialogField field);

	public void typePageCustomButtonPressed(DialogField field, int index);

	public void typePageDialogFieldChanged(DialogField field);

	public void listAdapterSelectionChanged(DialogField field);

}
