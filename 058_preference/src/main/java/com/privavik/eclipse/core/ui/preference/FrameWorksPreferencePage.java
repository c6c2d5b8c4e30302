/*
 * Configures a MessageOnlyPreferencePage subclass by giving it the Frameworks title, label and
 * text strings from Messages.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.Messages;

public class FrameWorksPreferencePage extends MessageOnlyPreferencePage {

	public FrameWorksPreferencePage() {
		super();
		setTitle(Messages.Frameworks_PreferencePage_title);
		setLabel(Messages.Frameworks_PreferencePage_label);
		setText(Messages.Frameworks_PreferencePage_message);
	}

}
