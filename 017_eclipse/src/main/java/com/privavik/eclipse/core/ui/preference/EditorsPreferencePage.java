/*
 * A preference page with no fields of its own that shows a localized title, label and message
 * about customizing editors, all set in the constructor.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.Messages;

public class EditorsPreferencePage extends MessageOnlyPreferencePage {
	public static final String TITLE = Messages.EditorsPreferencePage_title_editor_preferences;
	public static final String LABEL = Messages.EditorsPreferencePage_label_overview;
	public static final String MSG = Messages.EditorsPreferencePage_messages_customize_editor;

	public EditorsPreferencePage() {
		setTitle(TITLE);
		setLabel(LABEL);
		setText(MSG);
	}
}
