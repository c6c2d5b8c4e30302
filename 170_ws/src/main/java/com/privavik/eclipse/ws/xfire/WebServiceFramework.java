package com.privavik.eclipse.ws.xfire;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Base of the contributed web service frameworks. A framework that adds no pages to the new web
 * service project wizard keeps the empty capability page list.
 */
public abstract class WebServiceFramework implements IWebServiceFramework {

    public WizardPage[] getCapabilityPages() {
        return new WizardPage[0];
    }
}
