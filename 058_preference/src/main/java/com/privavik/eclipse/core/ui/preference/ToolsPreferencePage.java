/*
 * Sets the Tools title, label and text from Messages on a MessageOnlyPreferencePage subclass,
 * after its superclass constructor has run.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.Messages;

public class ToolsPreferencePage extends MessageOnlyPreferencePage {

	public ToolsPreferencePage() {
		super();
		setTitle(Messages.Tools_PreferencePage_title);
		setLabel(Messages.Tools_PreferencePage_label);
		setText(Messages.Tools_PreferencePage_message);
	}

}
