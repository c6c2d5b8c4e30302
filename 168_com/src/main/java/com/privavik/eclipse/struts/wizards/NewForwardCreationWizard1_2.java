/*
 * Sets the forward wizard's Struts version code to 2 and then initialises its web project, after
 * the parent constructor has stored the seed data. The no-argument and flag-only constructors
 * delegate with a null forward and zero offset and length.
 */
package com.privavik.eclipse.struts.wizards;

import org.easystruts.struts.config.ActionConfig;
import org.easystruts.struts.config.ForwardConfig;

public class NewForwardCreationWizard1_2 extends NewForwardCreationWizard {
	public NewForwardCreationWizard1_2() {
		this(null, 0, 0, false);
	}
	public NewForwardCreationWizard1_2(boolean isModelerContext) {
		this(null, 0, 0, isModelerContext);
	}
	public NewForwardCreationWizard1_2(ForwardConfig theForwardConfig, int srcOffset, int length, boolean isModelerContext) {
		super(theForwardConfig, srcOffset, length, isModelerContext);
		setStrutsVersion(2);
		initWebProject();
	}
	public NewForwardCreationWizard1_2(ActionConfig theActionConfig, String fixedPath, boolean isModelerContext) {
		super(theActionConfig, fixedPath, isModelerContext);
		setStrutsVersion(2);
		initWebProject();
	}
}
