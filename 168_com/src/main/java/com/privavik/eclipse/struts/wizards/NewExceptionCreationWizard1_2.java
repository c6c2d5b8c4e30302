/*
 * Reuses the version 1 exception wizard for struts version 2. It passes false to the base
 * constructor so that initWebProject runs only once the version is 2, then applies the same image,
 * dialog settings and title again.
 */
package com.privavik.eclipse.struts.wizards;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.easystruts.struts.config.ExceptionConfig;
import org.eclipse.jdt.internal.ui.JavaPlugin;

public class NewExceptionCreationWizard1_2 extends NewExceptionCreationWizard1_1 {

	public NewExceptionCreationWizard1_2() {
		super(false);
		setStrutsVersion(2);
		initWebProject();
		setDefaultPageImageDescriptor(create(StrutsPlugin.EXCEPTION_WIZ_IMAGE));
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle(Messages.dialog_title_new_struts_exception);
	}
	

	public NewExceptionCreationWizard1_2(ExceptionConfig theExceptionConfig, int theSrcOffset, int theSrcLength) {
		// this() supplies version 2 and the web project; the edit data and the edit title follow.
		this();
		setEditData(theExceptionConfig, theSrcOffset, theSrcLength);
		setWindowTitle(Messages.dialog_title_edit_struts_exception);
	}
	
	public boolean isWizardSupported(int version) {
		if (version == 2) {
			return true;
		}
		return false;
	}
}
