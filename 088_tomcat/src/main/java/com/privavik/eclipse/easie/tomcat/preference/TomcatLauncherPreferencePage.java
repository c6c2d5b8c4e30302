/*
 * Adds directory fields for the Tomcat home, base and temp paths plus a program-arguments text
 * field, with prompts taken from the plugin a subclass supplies. When the home field's value
 * changes, propertyChange copies that path into base and sets temp to a temp folder under it. The
 * three editor fields stay null until internalCreateFieldEditors runs, so propertyChange checks
 * them before use.
 */
package com.privavik.eclipse.easie.tomcat.preference;

import com.privavik.eclipse.easie.core.ValidatingDirectoryFieldEditor;
import com.privavik.eclipse.easie.core.ui.Messages;
import com.privavik.eclipse.easie.core.ui.preference.LauncherPreferencePage;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;

import java.io.File;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.layout.GridData;

public abstract class TomcatLauncherPreferencePage extends LauncherPreferencePage {

	private DirectoryFieldEditor home = null;
	private DirectoryFieldEditor base = null;
	private DirectoryFieldEditor temp = null;

	protected abstract TomcatLauncherPlugin getPlugin();

	protected void internalCreateFieldEditors() {
		TomcatLauncherPlugin plugin = getPlugin();

		// The first argument of each editor is the preference key its value is stored under, such
		// as TOMCAT_HOME.
		home = new ValidatingDirectoryFieldEditor("TOMCAT_HOME", plugin
				.getResourceString("prompt.tomcathome"),
				getFieldEditorParent());
		addField(home);
		fixFieldWidth(home);

		base = new ValidatingDirectoryFieldEditor("TOMCAT_BASE", plugin
				.getResourceString("prompt.tomcatbase"),
				getFieldEditorParent());
		addField(base);
		fixFieldWidth(base);

		temp = new ValidatingDirectoryFieldEditor("TOMCAT_TEMP", plugin
				.getResourceString("prompt.tomcattemp"),
				getFieldEditorParent());
		addField(temp);
		fixFieldWidth(temp);
		
		addField(new StringFieldEditor("OPT_PROGRAM_ARGS", Messages.Prompt_Opt_Program_Args, getFieldEditorParent()));
	}

	/**
	 * Sets a 200-pixel width hint on the field's text box; the cast requires that box's layout
	 * data to be a GridData.
	 */
	private void fixFieldWidth(final StringFieldEditor field) {
		GridData gd = (GridData) field.getTextControl(getFieldEditorParent()).getLayoutData();
		gd.widthHint = 200;
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (base != null && temp != null) {
			if (home != null && home.equals(event.getSource())
					&& FieldEditor.VALUE.equals(event.getProperty())) {
				// For example, if the helper yields /opt/tomcat, base becomes /opt/tomcat and temp
				// /opt/tomcat/temp on a slash-separated system.
				String homeP = ValidatingDirectoryFieldEditor
						.removeSeparatorFromPathIfNeeded(event.getNewValue().toString());
				base.setStringValue(homeP);
				temp.setStringValue(homeP + File.separator + "temp");
			}
		}

		// Runs for every event, including home changes, so the inherited page handling is never
		// skipped.
		super.propertyChange(event);
	}
	
	
}
