package com.privavik.eclipse.struts.wizards;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The message resources wizard (New Message Resources on the struts-config outline): its page's checks. */
public class NewMessageResourcesWizardTest {

    @Test
    public void anEmptyKeyIsTheDefaultBundleAndNoError() {
        NewMessageResourcesWizardPage page = new NewMessageResourcesWizardPage();
        page.parameter.setText("com.shop.ApplicationResources");
        assertTrue(page.keyStatus.isOK());
    }
}
