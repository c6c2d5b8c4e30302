package com.privavik.eclipse.j2eedt.ui.wizard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The context root of the new web project follows the project name as the user types it, until the
 * user edits the context root itself.
 */
public class NewWebProjectWizardPageTest {

	@Test
	public void contextRootFollowsTheNameUntilEdited() {
		NewWebProjectWizardPage page = new NewWebProjectWizardPage("MainPage", false);
		page.projectNameDF.setText("shop");
		assertEquals("/shop", page.getContextRoot());
		assertEquals("2.5", page.getWebVersion());

		page.contextRootDF.setText("/store");
		page.projectNameDF.setText("shop2");
		assertEquals("shop2", page.getProjectName());
		assertEquals("/store", page.getContextRoot());
	}
}
