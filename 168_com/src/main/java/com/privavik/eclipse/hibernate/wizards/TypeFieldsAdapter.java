/*
 * Forwards events from JDT dialog fields (string-button, field-change and list adapters) to one
 * ITypeAdapterEventReceiver. Both customButtonPressed overloads go to typePageCustomButtonPressed,
 * and both selectionChanged overloads go to listAdapterSelectionChanged. The receiver tells the
 * sources apart only by the field argument. Double-clicks are not forwarded.
 */
package com.privavik.eclipse.hibernate.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;

public class TypeFieldsAdapter implements IStringButtonAdapter, IDialogFieldListener, IListAdapter {
  /**
   * Set once by the constructor. Every method except doubleClicked dereferences it, so it must be
   * non-null before any field fires an event.
   */
  ITypeAdapterEventReceiver page;

  public TypeFieldsAdapter(ITypeAdapterEventReceiver thePage) {
    this.page = thePage;
  }

  public void changeControlPressed(DialogField field) {
    page.typePageChangeControlPressed(field);
  }

  public void customButtonPressed(DialogField field, int index) {
    page.typePageCustomButtonPressed(field, index);
  }

  public void selectionChanged(DialogField field) {
    page.listAdapterSelectionChanged(field);
  }

  public void dialogFieldChanged(DialogField field) {
    page.typePageDialogFieldChanged(field);
  }

  public void customButtonPressed(ListDialogField field, int index) {
    page.typePageCustomButtonPressed(field, index);
  }

  public void selectionChanged(ListDialogField field) {
    page.listAdapterSelectionChanged(field);
  }

  /**
   * List double-clicks end here; the receiver never sees them.
   */
  public void doubleClicked(ListDialogField field) {
  // nothing to do
  }

}
