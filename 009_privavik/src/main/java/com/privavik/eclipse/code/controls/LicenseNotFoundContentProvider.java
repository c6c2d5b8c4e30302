/*
 * Purchase-style page shown when no usable license is found. Its title and intro are chosen by
 * case-insensitive matches on the status message and by a -1 status code, and the title is drawn
 * in red.
 */
package com.privavik.eclipse.code.controls;

import com.privavik.eclipse.code.ViperCore;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class LicenseNotFoundContentProvider extends AbstractPurchaseControlProvider {

    public LicenseNotFoundContentProvider (IStatus message) {
        super (message);
    }

    @Override
    protected String getTitle() {
        // The checks run in order, so a message containing both "license expired" and the network
        // phrase gets the expired title.
        if (messageHas("license expired"))
            return "Previous License Expired";
        else if (messageHas("Network error detected"))
            return "Network Problem";
        else if (messageHas("Key could not be decoded due to incompatibilities with the IBM JVM"))
            return "Activation Error";
        else if (message != null && message.getCode() == -1)
            return "Unexpected Problem";
        else
            return "License Not Available";
    }

    @Override
    protected String getIntroText() {
        if (message != null && message.getCode() == -1)
            return "Unable to check for an active license for account '"
                                + ViperCore.getDefault().getCurrentUserName ()
                                + "'. If you are having network issues, please try again. If you need assistance, contact us below.";
        else if (messageHas("Key could not be decoded due to incompatibilities with the IBM JVM"))
            return message.getMessage().substring(message.getMessage().indexOf(':') + 2);
        else
            return "No active license was found for account '"
                    + ViperCore.getDefault().getCurrentUserName ()
                    + "'. Was the purchase fully completed on vendor.example? If you need assistance, contact us below.";
    }

    @Override
    protected boolean showDeliveryLogLink() {
        return false;
    }
    
    @Override
    protected void createBody(Composite parent) {
        super.createBody(parent);
        
        // The color is set after super.createBody because the title control exists only then;
        // Display.getCurrent needs the UI thread.
        getTitleControl().setForeground(Display.getCurrent().getSystemColor (SWT.COLOR_RED));
    }

    /**
     * Case-insensitive substring test that is false for a null status.
     */
    protected boolean messageHas (String text) {
        if (message != null && message.getMessage().toLowerCase().contains(text.toLowerCase()))
            return true;
        else
            return false;
    }
    
}
