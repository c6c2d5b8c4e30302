/*
 * Builds and drives the wizard pane for a managed property whose value is a list: a
 * class-selection field for the entry type and a list of entries with add, edit, remove, up and
 * down buttons. createControls must run before activate, which registers the type field with the
 * page and raises the pane in the parent's StackLayout; inactivate deregisters the field. Add and
 * edit buttons and double clicks open ListEntryDialog on one entry. initialize copies a property's
 * list entries into the controls, and fillProperty writes them back as a fresh ListEntries,
 * clearing the property's map entries and plain value.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.facesmodel.ManagedProperty;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.myfaces.config.impl.digester.elements.ListEntries;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

final class ListManagedPropertyControls implements
		IManagePropertyValueControls {

	/**
	 * Shows each row by its entry's value, or by the null-value text when that value is null.
	 */
	private static final class ListValueLabelProvider extends LabelProvider
			implements ILabelProvider {

		public String getText(Object element) {
			ListEntries.Entry entry = (ListEntries.Entry) element;
			if (entry.getValue() == null)
				return IWizardStrings.NULL_VALUE;
			else
				return entry.getValue();
		}

	}

	/**
	 * pane holds these controls; parent is the StackLayout composite given to createControls and
	 * stays null until then, which activate checks.
	 */
	private Composite pane, parent;

	private final NewManagedPropertyValueWizardPage page;

	public ListManagedPropertyControls(NewManagedPropertyValueWizardPage page) {
		this.page = page;
	}

	/**
	 * Always OK: the list entries need no check here.
	 */
	public IStatus validate() {
		return StatusInfo.OK_STATUS;
	}

	private StringButtonDialogField entryType;

	private ListDialogField values;

	public void createControls(final Composite composite,
			IDialogFieldListener dialogFieldListener,
			IStringButtonAdapter stringButtonAdapter,
			IListAdapter listAdapter) {

		parent = composite;
		pane = new Composite(parent, SWT.NONE);
		// Three columns, matching the span the separator and the list field fill.
		final GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		pane.setLayout(layout);

		entryType = page.createClassSelection(pane,
				IWizardStrings.PROPERTY_VALUE_TYPE, Object.class);
		JSFWizardUtil.createSeparator(pane, 3);

		values = new ListDialogField(listAdapter,
				IWizardStrings.BUTTONS_LIST_ALL, new ListValueLabelProvider());
		values.setLabelText(IWizardStrings.PROPERTY_VALUES);
		// Indexes 0 (add) and 1 (edit) are handled in customButtonPressed; remove, up and down are
		// left to the list field at 2, 3 and 4.
		values.setRemoveButtonIndex(2);
		values.setUpButtonIndex(3);
		values.setDownButtonIndex(4);
		values.doFillIntoGrid(pane, 3);

		// Nothing is selected yet, so this starts the edit button disabled.
		refreshEnabled();
	}

	/**
	 * Does nothing if createControls has not yet set parent.
	 */
	public void activate() {
		if (parent != null) {
			page.registerClassEntry(entryType,
					Object.class);
			final StackLayout layout = (StackLayout) parent.getLayout();
			layout.topControl = pane;
			parent.layout();
		}
	}

	public void inactivate() {
		page.deregisterClassEntry(entryType);
	}

	public void fieldChanged(DialogField field) {
	}

	/**
	 * Index 0 adds the dialog's entry to the end of the list only on OK; index 1 edits the single
	 * selected entry.
	 */
	public void customButtonPressed(DialogField field, int index) {
		if (index == 0) {
			ListEntryDialog dialog = new ListEntryDialog(parent
					.getShell());
			if (dialog.open() == Window.OK)
				values.addElement(dialog.getEntry());
		} else if (index == 1)
			edit();
	}

	private void refreshEnabled() {
		// Edit is enabled only for exactly one selected row; with zero or two rows selected it is
		// disabled.
		values.enableButton(1, values.getSelectedElements().size() == 1);

	}
	public void listSelectionChanged(DialogField field) {
		refreshEnabled();
	}

	public void fieldDoubleClicked(DialogField field) {
		if (field == values) {
			edit();
		}
	}

	private void edit() {
		List selected = values.getSelectedElements();
		if (selected.size() == 1) {
			ListEntries.Entry entry = (ListEntries.Entry) selected.get(0);
			ListEntryDialog dialog = new ListEntryDialog(parent
					.getShell());
			dialog.setEntry(entry);
			// The same entry object stays in the list, unless a null entry got a value and the
			// dialog gives a new one.
			if (dialog.open() == Window.OK)
				values.replaceElement(entry, dialog.getEntry());
		}
	}

	/**
	 * Clearing the map entries and value leaves the list as the property's only value form.
	 */
	public void fillProperty(ManagedProperty property) {
		property.setMapEntries(null);
		property.setValue(null);

		final ListEntries listEntries = new ListEntries();
		// A blank or whitespace-only type leaves the value class unset.
		final String valueClass = entryType.getText().trim();
		if (valueClass.length() > 0) {
			listEntries.setValueClass(valueClass);
		}
		final List theValues = values.getElements();
		for (final Iterator i = theValues.iterator(); i.hasNext();) {
			final ListEntries.Entry entry = (ListEntries.Entry) i.next();
			listEntries.addEntry(entry);
		}
		property.setListEntries(listEntries);
	}

	/**
	 * A null or empty class name leaves the field's text unchanged.
	 */
	private static void setField(String className, StringButtonDialogField field) {
		if (!Util.isNullOrEmpty(className))
			field.setText(className);
	}

	/**
	 * A property without list entries leaves the controls as they are.
	 */
	public void initialize(ManagedProperty property) {
		final ListEntries listEntries = (ListEntries) property
				.getListEntries();
		if (listEntries != null) {
			setField(listEntries.getValueClass(), entryType);
			final Iterator listEntriesIter = listEntries.getListEntries();
			// The entries come as an iterator, so they are copied into a list for setElements.
			List values2 = new LinkedList();
			while (listEntriesIter.hasNext())
				values2.add(listEntriesIter.next());

			values.setElements(values2);
		}
	}
}
