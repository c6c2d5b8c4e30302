package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.Messages;

import org.easystruts.struts.config.MessageResourcesConfig;

/**
 * Message resources creation wizard ~ Struts 1.2.
 */
public class NewMessageResourcesCreationWizard1_2 extends NewMessageResourcesCreationWizard1_1 {

	public NewMessageResourcesCreationWizard1_2() {
		// Skips initWebProject in the parent constructor: it runs once the version is 2.
		super(false);
		
		// Replaces the version 1 set by the parent constructor.
		setStrutsVersion(2);
		initWebProject();
	}

	public NewMessageResourcesCreationWizard1_2(MessageResourcesConfig theMessageResourcesConfig, int theSrcOffset, int theSrcLength) {
		this();

		setEditData(theMessageResourcesConfig, theSrcOffset, theSrcLength);
		setWindowTitle(Messages.dialog_title_edit_message_resources);
	}	

	public boolean isWizardSupported(int version) {
		// Only Struts version 2 is handled here.
		if (version == 2) {
			return true;
		}
		return false;		
	}

}
