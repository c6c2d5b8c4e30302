/*
 * Fixes the forward wizard to Struts version code 0 and initialises its web project once the
 * parent constructor has stored its seed data. The no-argument and flag-only constructors delegate
 * to the edit constructor with a null forward and zero offset and length.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;

public class NewForwardCreationWizard1_0 extends NewForwardCreationWizard {
	public NewForwardCreationWizard1_0() {
		this(null, 0, 0, false);
	}

	public NewForwardCreationWizard1_0(boolean isModelerContextFlag) {
		this(null, 0, 0, isModelerContextFlag);
	}
	public NewForwardCreationWizard1_0(ForwardConfig theForwardConfig, int srcOffset, int length, boolean isModelerContextFlag) {
		super(theForwardConfig, srcOffset, length, isModelerContextFlag);
		setStrutsVersion(0);
		initWebProject();
	}
	public NewForwardCreationWizard1_0(ActionConfig theActionConfig, String fixedPath, boolean isModelerContext) {
		super(theActionConfig, fixedPath, isModelerContext);
		setStrutsVersion(0);
		initWebProject();
	}
}
