package com.privavik.eclipse.ws.xfire.wizards;

/**
 * The new web service wizard in client mode (mode 2): it generates a client for a WSDL.
 */
public class NewWebServiceClientWizard extends NewWebServiceWizard {

    public NewWebServiceClientWizard() {
        super(2);
    }
}
