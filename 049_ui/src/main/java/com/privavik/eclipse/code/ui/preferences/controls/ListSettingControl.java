/*
 * Edits a string-list setting as a bordered table beside a vertical Add/Remove button bar. The
 * entries field is the working list: it is the viewer's input, and after each add or remove it is
 * passed as the setting value, so the table is refreshed rather than given new input. A row is
 * colored when it is absent from the default list. The whole control is colored when the list
 * differs from the default, order included. Both buttons mark the control dirty.
 */
package com.privavik.eclipse.code.ui.preferences.controls;

import com.privavik.eclipse.code.core.extensions.Setting;
import com.privavik.eclipse.code.core.util.SettingsValidationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

public class ListSettingControl extends AbstractSettingControl {
	
	/**
	 * Colors a row's text with changedColor whenever the row is not contained in the default list;
	 * with a null default every row is colored.
	 */
	public class ColorLabelProvider extends LabelProvider implements ITableColorProvider {
		
		@Override
		public Color getForeground(Object element, int columnIndex) {
			return isDefault(element) ? null : changedColor;
		}

		@Override
		public Color getBackground(Object element, int columnIndex) {
			return null;
		}
		
	}

	private TableViewer listViewer;
	private Button addButton;
	private Button removeButton;
	private SelectionAdapter selectionListener;
	private List<String> entries;

	@Override
	protected void createSettingControl(Composite parent) {
		createListViewer(parent); 
		createButtonsBar(parent);
	}
	
	/**
	 * The title spans two grid columns so it sits above both the table and the button bar.
	 */
	@Override
	protected void createTitle(Composite container, String title) {
		titleLabel = new Label(container, SWT.WRAP);
		titleLabel.setText(title);
		GridDataFactory.fillDefaults().grab(true, false)
				.align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(titleLabel);
	}
	
	@Override
	public void initValue(Object value) {
		// A null value is stored but leaves the table and color unchanged; otherwise the
		// collection is copied into a fresh list, so later edits do not change the caller's
		// collection, and the control is marked changed whatever the content.
		setValue(value);
		if (value == null) {
			return;
		}
		setColor(changedColor);
		entries = new ArrayList<String>();
		entries.addAll((Collection<? extends String>) value);

		listViewer.setInput(entries);
	}
	
	@Override
	public void resetDefault() {
		setColor(null);
		entries = new ArrayList<String>();
		entries.addAll((Collection<? extends String>) setting.getDefaultValue());

		listViewer.setInput(entries);
		listViewer.refresh();
	}

	public void createListViewer(Composite parent) {
		listViewer = new TableViewer(parent, SWT.BORDER);
		listViewer.getTable().setHeaderVisible(false);
		listViewer.getTable().setLinesVisible(false);
		listViewer.setContentProvider(ArrayContentProvider.getInstance());
		listViewer.setLabelProvider(new ColorLabelProvider());
		GridDataFactory.fillDefaults().indent(30, 0).applyTo(listViewer.getTable());

		// Selection changes toggle the Remove button, which refreshButtons reads, so this relies
		// on the button bar created right after the viewer.
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				refreshButtons();
			}
		});
		entries = new ArrayList<String>();
		entries.addAll((Collection<? extends String>) setting.getDefaultValue());

		listViewer.setInput(entries);
	}
	
	@Override
	protected boolean isDefault(Object object) {
		if (setting.getDefaultValue() != null
				&& ((ArrayList<String>)setting.getDefaultValue()).contains(object)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Compares the whole list with List.equals, so order matters: with default [a, b], entries [b,
	 * a] color the control although no single row is colored; a null default counts as default.
	 */
	private boolean isDefault() {
		if (setting.getDefaultValue() == null) {
			return true;
		}
		List<String> defaultEntries = (ArrayList<String>)setting.getDefaultValue();
		return defaultEntries.equals(entries);
	}

	public void createButtonsBar(Composite parent) {
		Composite buttonsBar = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, false, true);
		gd.widthHint = 100;
		buttonsBar.setLayoutData(gd);
		buttonsBar.setLayout(new FillLayout(SWT.VERTICAL));

		addButton = createPushButton(buttonsBar, "Add..."); //$NON-NLS-1$
		removeButton = createPushButton(buttonsBar, "Remove"); //$NON-NLS-1$

		refreshButtons();
	}
	
	private Button createPushButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setFont(parent.getFont());
		button.addSelectionListener(getSelectionListener());
		return button;
	}
	
	private void handleAddPressed() {
		// The dialog gets a set copy of the current entries so it can refuse a pattern already
		// listed; its description is the validation service's message for this key, or null when
		// it has no details.
		Set<String> entriesSet = new HashSet<String>();
		entriesSet.addAll(entries);

		Setting settingDetails = SettingsValidationService
				.getInstance().getSetting(setting.getKey());
		String message = settingDetails == null ? null : settingDetails.getMessage();
		
		ListSettingControlDialog dialog = new ListSettingControlDialog(
				listViewer.getControl().getShell(), entriesSet, message);
		if (dialog.open() == IDialogConstants.OK_ID) {
			// The pattern is appended to the very list the viewer shows, then the control color is
			// recomputed against the default.
			entries.add(dialog.getPattern());
			setValue(entries);
			setColor(isDefault() ? null : changedColor);
			listViewer.refresh();
			dirty = true;
		}
	}

	private void handleRemovePressed() {
		ISelection selection = listViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
			// List.remove(Object) drops only the first equal entry per selected row; dirty is set
			// even when nothing was selected.
			for (Object object : ((IStructuredSelection) selection).toArray()) {
				entries.remove(object);
			}
			setValue(entries);
			setColor(isDefault() ? null : changedColor);
			dirty = true;
			listViewer.refresh();
		}
	}

	private void refreshButtons() {
		ISelection selection = listViewer.getSelection();
		removeButton.setEnabled(!selection.isEmpty());
	}
	
	private SelectionListener getSelectionListener() {
		// Created once and shared by both buttons, which it tells apart by the event's widget.
		if (selectionListener == null) {
			selectionListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					Widget widget = event.widget;
					if (widget == addButton) {
						handleAddPressed();
					} else if (widget == removeButton) {
						handleRemovePressed();	
					}
				}
			};
		}
		return selectionListener;
	}
	
	@Override
	public void setEnabled(boolean enable) {
		// The change runs later on the UI thread, when the control may already be disposed, hence
		// the check before touching either button.
		addButton.getDisplay().asyncExec(() -> {
			if (!addButton.isDisposed()) {
				addButton.setEnabled(enable);
				removeButton.setEnabled(enable);
			}
		});
	}

}
