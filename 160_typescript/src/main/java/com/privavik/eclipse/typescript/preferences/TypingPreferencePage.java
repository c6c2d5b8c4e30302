/*
 * Workspace-wide preference page with four checkboxes choosing which paired characters are closed
 * automatically, each saved as a boolean under its "editor.close" key in the TypeScriptPlugin
 * preference store.
 */
package com.privavik.eclipse.typescript.preferences;

import com.privavik.eclipse.typescript.TypeScriptPlugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public final class TypingPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public TypingPreferencePage() {
		super(GRID);
	}

	public void init(IWorkbench workbench) {
	}

	protected void createFieldEditors() {
		Group versionGroup = new Group(getFieldEditorParent(), SWT.NONE);
		versionGroup.setText("Automatically close");
		versionGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		versionGroup.setLayout(new GridLayout(1, false));

		// All four editors are parented to the group, so they stack in its single column.
		addField(new BooleanFieldEditor("editor.closeStrings", "\"Strings\"", versionGroup));
		addField(new BooleanFieldEditor("editor.closeBrackets", "(Parentheses) and [square] brackets", versionGroup));
		addField(new BooleanFieldEditor("editor.closeBraces", "{Braces}", versionGroup));
		addField(new BooleanFieldEditor("editor.closeJSDocs", "JSDocs", versionGroup));
	}

	/**
	 * Field editors load and store their values through this plugin store rather than a page-local
	 * one.
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		return TypeScriptPlugin.getDefault().getPreferenceStore();
	}

}
