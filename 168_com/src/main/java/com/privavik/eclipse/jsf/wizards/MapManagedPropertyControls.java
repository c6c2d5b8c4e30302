/*
 * Builds and drives the wizard pane for a managed property whose value is a map: class-selection
 * fields for key and value types and a two-column table of entries. createControls builds the pane
 * under the StackLayout parent and deregisters both type fields right away; activate registers
 * them and raises the pane, inactivate deregisters them again. Adding and editing go through
 * MapEntryDialog, which gets the current entries to reject duplicate keys. initialize loads a
 * property's map entries, and fillProperty writes them back as a fresh MapEntries, clearing the
 * property's list entries and plain value.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.facesmodel.ManagedProperty;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.myfaces.config.impl.digester.elements.MapEntries;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IStringButtonAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

final class MapManagedPropertyControls implements
		IManagePropertyValueControls {

	/**
	 * Column 0 shows the key; any other column shows the value, or the null-value text when the
	 * value is null.
	 */
	private static final class KeyValueLabelProvider extends LabelProvider
			implements ITableLabelProvider {

		public Image getColumnImage(Object element, int col) {
			return null;
		}

		public String getColumnText(Object element, int col) {
			MapEntries.Entry entry = (MapEntries.Entry) element;
			if (col == 0)
				return entry.getKey();
			else if (entry.getValue() == null)
				return IWizardStrings.NULL_VALUE;
			else
				return entry.getValue();
		}

	}

	private static void setField(String className,
			StringButtonDialogField field) {
		if (!Util.isNullOrEmpty(className))
			field.setText(className);
	}

	private StringButtonDialogField keyType;

	private final NewManagedPropertyValueWizardPage page;

	/**
	 * parent is the StackLayout composite and stays null until createControls, which activate
	 * checks; root is this pane.
	 */
	private Composite parent, root;

	private ListDialogField values;

	private StringButtonDialogField valueType;

	public MapManagedPropertyControls(NewManagedPropertyValueWizardPage page) {
		this.page = page;
	}

	public void activate() {
		if (parent != null) {
			page.registerClassEntry(keyType,
					Object.class);
			page.registerClassEntry(valueType,
					Object.class);

			final StackLayout layout = (StackLayout) parent.getLayout();
			layout.topControl = root;
			parent.layout();
		}
	}

	public void createControls(final Composite composite,
			IDialogFieldListener dialogFieldListener,
			IStringButtonAdapter stringButtonAdapter,
			IListAdapter listAdapter) {
		parent = composite;
		root = new Composite(composite, SWT.NONE);
		final GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		root.setLayout(layout);
		createControls(root, listAdapter);
	}

	private void createControls(final Composite composite,
			IListAdapter listAdapter) {
		keyType = page.createClassSelection(composite,
				IWizardStrings.PROPERTY_KEY_TYPE, Object.class);
		valueType = page.createClassSelection(
				composite, IWizardStrings.PROPERTY_VALUE_TYPE,
				Object.class);
		// The type fields start deregistered and take part in the page only after activate.
		inactivate();

		JSFWizardUtil.createSeparator(composite, 3);

		values = new ListDialogField(listAdapter,
				IWizardStrings.BUTTONS_LIST_ALL, new KeyValueLabelProvider());
		// The table columns rely on the label provider's order: key first, then value.
		values
				.setTableColumns(new ListDialogField.ColumnsDescription(
						IWizardStrings.COLUMNS_MAP_VALUE, true));
		values.setLabelText(IWizardStrings.PROPERTY_VALUES);
		// Indexes 0 (add) and 1 (edit) are handled in customButtonPressed; remove, up and down are
		// left to the list field at 2, 3 and 4.
		values.setRemoveButtonIndex(2);
		values.setUpButtonIndex(3);
		values.setDownButtonIndex(4);
		values.doFillIntoGrid(composite, 3);

		refreshEnabled();
	}

	public void customButtonPressed(DialogField field, int index) {
		if (index == 0) {
			// The dialog sees the current entries, so a key already in the table cannot be added;
			// the entry is appended only on OK.
			MapEntryDialog dialog = new MapEntryDialog(parent.getShell(), values.getElements());
			if (dialog.open() == Window.OK)
				values.addElement(dialog.getEntry());
		} else if (index == 1) {
			edit();
		}
	}

	private void edit() {
		final List selected = values.getSelectedElements();
		if (selected.size() == 1) {
			final MapEntries.Entry entry = (MapEntries.Entry) selected.get(0);
			// The list includes the entry being edited, but the dialog skips the duplicate check
			// while its key is unchanged.
			final MapEntryDialog dialog = new MapEntryDialog(parent
					.getShell(), values.getElements());
			dialog.setEntry(entry);
			// The dialog updates the selected entry in place, or gives a new one for a null entry
			// that got a value.
			if (dialog.open() == Window.OK)
				values.replaceElement(entry, dialog.getEntry());
		}
	}

	public void fieldChanged(DialogField field) {
	}

	public void fieldDoubleClicked(DialogField field) {
		if (field == values)
			edit();
	}

	/**
	 * Clearing the list entries and value leaves the map as the property's only value form.
	 */
	public void fillProperty(ManagedProperty property) {
		property.setListEntries(null);
		property.setValue(null);

		final MapEntries entries = new MapEntries();
		final String key = keyType.getText().trim();
		// Both type texts are trimmed first, so a whitespace-only type leaves its class unset.
		if (!Util.isNullOrEmpty(key))
			entries.setKeyClass(key);
		final String vl = valueType.getText().trim();
		if (!Util.isNullOrEmpty(vl))
			entries.setValueClass(vl);
		final List theValues = values.getElements();
		for (final Iterator i = theValues.iterator(); i.hasNext();) {
			final MapEntries.Entry entry = (MapEntries.Entry) i.next();
			entries.addEntry(entry);
		}
		property.setMapEntries(entries);
	}

	public void inactivate() {
		page.deregisterClassEntry(keyType);
		page.deregisterClassEntry(valueType);
	}

	/**
	 * A property without map entries leaves the controls as they are; otherwise both types and all
	 * entries are loaded.
	 */
	public void initialize(ManagedProperty property) {
		final MapEntries mapEntries = (MapEntries) property.getMapEntries();
		if (mapEntries != null) {
			setField(mapEntries.getKeyClass(), keyType);
			setField(mapEntries.getValueClass(), valueType);
			final Iterator mapEntriesIterator = mapEntries.getMapEntries();
			List values2 = new LinkedList();
			while (mapEntriesIterator.hasNext())
				values2.add(mapEntriesIterator.next());

			values.setElements(values2);
		}
	}

	public void listSelectionChanged(DialogField field) {
		refreshEnabled();
	}

	private void refreshEnabled() {
		// Edit is enabled only for exactly one selected row.
		values.enableButton(1, values.getSelectedElements().size() == 1);

	}
	/**
	 * Always OK: the map entries are checked in MapEntryDialog instead.
	 */
	public IStatus validate() {
		return StatusInfo.OK_STATUS;
	}
}
