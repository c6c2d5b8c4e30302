package com.privavik.eclipse.editor.raml.preference;

import com.privavik.eclipse.editor.raml.RamlPlugin;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. By subclassing FieldEditorPreferencePage, we can use the
 * field support built into JFace that allows us to create a page that is
 * small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the
 * preference store that belongs to the main plug-in class. That way,
 * preferences can be accessed directly via the preference store.
 */

public class RamlPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public RamlPreferencePage() {
		// GRID lays the field editors out in a grid whose columns are adjusted to fit them.
		super(GRID);
		// The store is set before field editors are created, so they load from and save to the
		// same plug-in store that PreferenceInitializer fills.
		setPreferenceStore(RamlPlugin.getDefault().getPreferenceStore());
		setDescription("RAML editing preferences.");
	}

	/**
	 * Creates the field editors. Field editors are abstractions of the
	 * common GUI blocks needed to manipulate various types of preferences.
	 * Each field editor knows how to save and restore itself.
	 */
	public void createFieldEditors() {
		// Each row is {label shown, value stored}; only the second element is written under
		// "validation".
		String[][] validationValues = new String[][] {
				{ "Error", "syntaxValidationError" },
				{ "Warning", "syntaxValidationWarning" },
				{ "Ignore", "syntaxValidationIgnore" } };
		
		addField(new ComboFieldEditor("validation",
				"Syntax validation severity:", validationValues,
						getFieldEditorParent()));
	}

	/**
	 * Nothing is needed from the workbench here.
	 */
	public void init(IWorkbench workbench) {
	}

}
