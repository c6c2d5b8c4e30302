/*
 * Preference page for the minimap fog, backed by the plugin's shared preference store.
 * Transparency is a standard scale field editor that the page loads and stores itself. The fog
 * color sits in a ColorWell outside the field-editor machinery, so initialize, performDefaults and
 * performOk read and write the color string by hand. A Change... button opens a color picker
 * seeded with the current color.
 */
package com.privavik.eclipse.minimap.preference;

import com.privavik.eclipse.minimap.PdeToolsPlugin;

import net.jeeeyul.swtend.ui.ColorPicker;
import net.jeeeyul.swtend.ui.ColorWell;
import net.jeeeyul.swtend.ui.HSB;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.ScaleFieldEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MinimapPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	private ColorWell fogColorWell;
	private ScaleFieldEditor transparencyField;

	public MinimapPreferencePage() {
		super(GRID);

		// The store comes through the plugin's static accessor, so the plugin must already be
		// started when the page is constructed.
		IPreferenceStore store = PdeToolsPlugin.getPDEToolPreferenceStore();
		setPreferenceStore(store);
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
		fogColorWell = new ColorWell(getFieldEditorParent(), SWT.NONE);
		Button changeButton = new Button(getFieldEditorParent(),SWT.PUSH);
		changeButton.setText("Change...");
		changeButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				showColorPicker(fogColorWell);
			}
		});
		
		// The scale runs from 0 to 255 with increment and page increment of 17, which gives 16
		// positions (0, 17, ... 255); the plugin's default of 40 lies between the marks.
		transparencyField = new ScaleFieldEditor("crazy-fog-transparency", "Fog Transparency:", getFieldEditorParent(),
				0, 255, 17,17);
		transparencyField.setPreferenceStore(getPreferenceStore());
		addField(transparencyField);
	}
	
	@Override
	protected void initialize() {
		// FieldEditorPreferencePage calls initialize after createFieldEditors, so both widgets
		// exist here.
		fogColorWell.setSelection(HSB.deserialize(getPreferenceStore().getString("crazy-fog-color")));
		transparencyField.load();
	}
	
	@Override
	public boolean performOk() {
		// The color string is written first; super.performOk then stores the field editors,
		// including transparency.
		getPreferenceStore().setValue("crazy-fog-color", fogColorWell.getSelection().serialize());
		return super.performOk();
	}
	
	@Override
	protected void performDefaults() {
		// Reads the default rather than the current value, and saves nothing until performOk.
		fogColorWell.setSelection(HSB.deserialize(getPreferenceStore().getDefaultString("crazy-fog-color")));
		transparencyField.loadDefault();
	}
	
	private void showColorPicker(ColorWell well){
		ColorPicker picker = new ColorPicker();
		HSB original = fogColorWell.getSelection();
		picker.setSelection(original);
		
		// The well's color changes only on OK; it is not written to the store until the page's OK
		// is pressed.
		if(picker.open() == Window.OK){
			fogColorWell.setSelection(picker.getSelection());
		}
	}
}
