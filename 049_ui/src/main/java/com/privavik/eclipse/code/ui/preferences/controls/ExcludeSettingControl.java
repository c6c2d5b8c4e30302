package com.privavik.eclipse.code.ui.preferences.controls;

import com.privavik.eclipse.code.core.extensions.Setting;
import com.privavik.eclipse.code.core.util.SettingsValidationService;
import com.google.gson.internal.LinkedTreeMap;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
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

/**
 * Edits a setting whose value is a map of pattern keys, each stored as true, as a table with Add
 * and Remove buttons. entries holds the current map, and the table is bound to its key set, so a
 * refresh after each edit redraws from that same set. Add opens ListSettingControlDialog with the
 * existing keys and the setting's validation message. Remove deletes the selected keys. After
 * either edit, the whole map goes to setValue, the overall colour is recomputed, and dirty is set.
 * ColorLabelProvider colours each row on its own: keys found in the default map are plain, others
 * use the changed colour.
 */
public class ExcludeSettingControl extends AbstractSettingControl {
	private TableViewer listViewer;
	private Button addButton;
	private Button removeButton;
	private SelectionAdapter selectionListener;
	private LinkedTreeMap<String, Boolean> entries;	

	/**
	 * Colours each row by the element-level isDefault. The background is left to the table.
	 */
	public class ColorLabelProvider extends LabelProvider implements ITableColorProvider {
		public Color getForeground(Object element, int columnIndex) {
			return isDefault(element) ? null : changedColor;
		}

		public Color getBackground(Object element, int columnIndex) {
			return null;
		}
	}
	
	@Override
	protected void createSettingControl(Composite parent) {
		createListViewer(parent);
		createButtonsBar(parent);
	}
	
	@Override
	protected void createTitle(Composite container, String title) {
		titleLabel = new Label(container, SWT.WRAP);		
		titleLabel.setText(title);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(titleLabel);	}	
	
	@Override
	public void initValue(Object value) {
		setValue(value);
		if (value == null) {
			return;
		}	
		setColor(changedColor);
		
		entries = new LinkedTreeMap<>();
		entries.putAll((LinkedTreeMap<String, Boolean>) value);
		
		// Rebinding to the new map's key set is needed because the old set belongs to the replaced
		// map.
		listViewer.setInput(entries.keySet());
	}
	
	@Override
	public void resetDefault() {
		setColor(null);
		entries = new LinkedTreeMap<>();
		if (setting.getDefaultValue() != null) {
			entries.putAll((LinkedTreeMap<String, Boolean>) setting.getDefaultValue());
		}
		// Colour goes back to plain, and the stored value becomes the default.
		setValue(setting.getDefaultValue());
		listViewer.setInput(entries.keySet());
		listViewer.refresh();
	}
	
	/**
	 * Starts from a copy of the default map, or from an empty map when there is no default.
	 */
	public void createListViewer(Composite parent) {
		listViewer = new TableViewer(parent, SWT.BORDER);
		listViewer.getTable().setHeaderVisible(false);
		listViewer.getTable().setLinesVisible(false);
		listViewer.setContentProvider(ArrayContentProvider.getInstance());
		listViewer.setLabelProvider(new ColorLabelProvider());
		GridDataFactory.fillDefaults().indent(30, 0).applyTo(listViewer.getTable());
		
		// Keeps the Remove button enabled only while at least one row is selected.
		listViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				refreshButtons();
			}
		});

		entries = new LinkedTreeMap<>();
		if (setting.getDefaultValue() != null) {
			entries.putAll((LinkedTreeMap<String, Boolean>) setting.getDefaultValue());
		}
		listViewer.setInput(entries.keySet());
	}	
	
	@Override
	protected boolean isDefault(Object object) {
		if (setting.getDefaultValue() != null && ((LinkedTreeMap<String, Boolean>) setting.getDefaultValue()).containsKey(object)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Map-level check: only the key sets are compared, and the values are ignored. For example,
	 * with default keys {a, b}, entries {b, a} count as default, while {a} or {a, c} count as
	 * changed. A null default always counts as default.
	 */
	private boolean isDefault() {
		if (setting.getDefaultValue() == null) {
			return true;
		}
		LinkedTreeMap<String, Boolean> defaultEntries = (LinkedTreeMap<String, Boolean>) setting.getDefaultValue();
		return defaultEntries.keySet().containsAll(entries.keySet()) && defaultEntries.keySet().size() == entries.size();
	}
	
	private void createButtonsBar(Composite parent) {
		// The bar stacks the buttons vertically with a 100-pixel width hint. The refresh at the
		// end disables Remove, since nothing is selected yet.
		Composite buttonsBar = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.BEGINNING, SWT.TOP, false, true);
		gd.widthHint = 100;
		buttonsBar.setLayoutData(gd);
		buttonsBar.setLayout(new FillLayout(SWT.VERTICAL));

		addButton = createPushButton(buttonsBar, "Add...");
		removeButton = createPushButton(buttonsBar, "Remove");
		refreshButtons();
	}

	/**
	 * Every push button shares one listener, which tells them apart by the event's widget.
	 */
	private Button createPushButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setFont(parent.getFont());
		button.addSelectionListener(getSelectionListener());
		return button;
	}
	
	private void handleAddPressed() {
		// The dialog message is null when the validation service has no details for this key.
		Setting settingDetails = SettingsValidationService.getInstance().getSetting(setting.getKey());
		String message = settingDetails == null ? null : settingDetails.getMessage();
		ListSettingControlDialog dialog = new ListSettingControlDialog(listViewer.getControl().getShell(), entries.keySet(), message);
		
	    if (dialog.open() == Window.OK) {
	        // A new pattern always maps to true. Putting an existing key again just keeps it once.
	        entries.put(dialog.getPattern(), true);
	        setValue(entries);
			setColor(isDefault() ? null : changedColor);
	        listViewer.refresh();
			dirty = true;
	    }		
	}

	private void handleRemovePressed() {
		// Removes every selected key, then stores and recolours the whole map.
		ISelection selection = listViewer.getSelection();
		if (selection instanceof IStructuredSelection) {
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

	/**
	 * Created on first use, so both buttons get the same listener instance.
	 */
	private SelectionListener getSelectionListener() {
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
	public void setEnabled(boolean enabled) {
		addButton.getDisplay().asyncExec(() -> {				
			if (!addButton.isDisposed()) {
				addButton.setEnabled(enabled);
				removeButton.setEnabled(enabled);
			}
		});	
	}		
}
