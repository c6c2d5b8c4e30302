/*
 * Shows a setting whose value is a map of named true/false flags as a column of check boxes, one
 * for each key. createSettingControl copies the setting's default map into entries and builds the
 * boxes. For the key "editor.quickSuggestions" it uses the three fixed keys with readable captions
 * from labels; for any other key it makes one box per default key and uses the key as the caption.
 * Each box's listener writes its state into entries and passes the whole map to setValue.
 * initValue and resetDefault replace entries and call updateButtons, which finds the widgets
 * through buttons.
 */
package com.privavik.eclipse.code.ui.preferences.controls;

import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ChoicesSettingControl extends AbstractSettingControl {

	/**
	 * Holds both the box and its key, so a click updates only that key's entry before the whole
	 * map is stored.
	 */
	private final class CheckBoxListener extends SelectionAdapter {

		private final Button button;
		private final String key;

		private CheckBoxListener(Button button, String key) {
			this.button = button;
			this.key = key;
		}

		/**
		 * The colour is recomputed against the entire map. For example, with default
		 * {comments:false, strings:false, other:true}, ticking "strings" marks the setting
		 * changed; unticking it makes the maps equal again, and the colour goes back to plain.
		 */
		public void widgetSelected(SelectionEvent e) {
			entries.put(key, button.getSelection());
			setValue(entries);
			setColor(isDefault(null) ? null : changedColor);
		}
	}

	/**
	 * Uses the same map type as the setting's default value, which is cast to it. The else branch
	 * creates boxes in this map's key order.
	 */
	private LinkedTreeMap<String, Boolean> entries;	
	private Map<String, String> labels = new LinkedHashMap<>();
	private Map<String, Button> buttons = new HashMap<>();	

	@Override
	protected void createSettingControl(Composite parent) {
		labels.put("comments", "When in Comments");
		labels.put("strings", "When in Strings");
		labels.put("other", "When in Other");	
		
		// Filling a new map means later toggles change entries, not the map held by the setting.
		entries = new LinkedTreeMap<>();
		entries.putAll((LinkedTreeMap<String, Boolean>) setting.getDefaultValue());

		if ("editor.quickSuggestions".equals(setting.getKey())) {
			for (String key : labels.keySet()) {
				Button button = new Button(parent, SWT.CHECK);
				button.setText(labels.get(key));
				button.setSelection(entries.get(key));
				button.addSelectionListener(new CheckBoxListener(button, key));
				GridDataFactory.fillDefaults().span(2, 1).indent(10, 0).applyTo(button);
				buttons.put(key, button);
			}
		} else {
			// Without the fixed captions, each default key is used unchanged as the box text.
			for (String key : entries.keySet()) {
				Button button = new Button(parent, SWT.CHECK);
				button.setText(key);
				button.setSelection(entries.get(key));
				button.addSelectionListener(new CheckBoxListener(button, key));
				GridDataFactory.fillDefaults().span(2, 1).indent(10, 0).applyTo(button);
				buttons.put(key, button);
			}			
		}
	}

	@Override
	protected void createTitle(Composite container, String title) {
		titleLabel = new Label(container, SWT.WRAP);
		titleLabel.setText(title);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(titleLabel);
	}
	
	@Override
	public void initValue(Object value) {
		setValue(value);		
		if (value == null) {
			return;
		}
		
		setColor(changedColor);

		entries = new LinkedTreeMap<>();
		entries.putAll((LinkedTreeMap<String, Boolean>) value);
		updateButtons();
	}
	
	/**
	 * Keys with no box are skipped. They stay in entries and are stored with the map, but nothing
	 * displays them.
	 */
	private void updateButtons() {
		for (String key : entries.keySet()) {
			if (buttons.get(key) != null) {
				Button button = buttons.get(key);
				Boolean selected = entries.get(key);
				button.setSelection(selected);
			}
		}
	}	
	
	@Override
	public void resetDefault() {
		setColor(null);
		entries = new LinkedTreeMap<>();
		entries.putAll((LinkedTreeMap<String, Boolean>) setting.getDefaultValue());
		setValue(entries);
		updateButtons();
	}
	
	@Override
	protected boolean isDefault(Object object) {
		if (setting.getDefaultValue() != null && ((LinkedTreeMap<String, Boolean>) setting.getDefaultValue()).equals(entries)) {
			return true;
		}
		return false;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		if (!buttons.isEmpty()) {
			Button next = buttons.values().iterator().next();
			if (next != null && !next.isDisposed()) {
				next.getDisplay().asyncExec(() -> {							
					for (String key : buttons.keySet()) {
						if (!buttons.get(key).isDisposed()) {
							buttons.get(key).setEnabled(enabled);
						}
					}						
				});
			}				
		}	
	}		
}
