/*
 * Timer task that, when it fires, shows an error dialog whose text embeds the stored status
 * message and then terminates the JVM with status -1.
 */
package com.privavik.eclipse.meexplorer.filter;

import com.privavik.eclipse.core.util.UIDelegationUtils;

import java.util.TimerTask;

import org.eclipse.core.runtime.Status;

class MEFileNameFilter$2 extends TimerTask {
    /**
     * Only its message text is used, appended into the dialog body.
     */
    private final Status coreSigned;

    MEFileNameFilter$2(final Status status) {
        this.coreSigned = status;
    }

    @Override
    public void run() {
        final String securityMsg = new StringBuilder(
                "SECURITY ALERT:  INTEGRITY CHECK ERROR\n\nThis product did not pass the MyEclipse integrity check.  This security check is a prerequisite for launch of MyEclipse.  Please reinstall MyEclipse and try again.\n\nSpecific Error: ")
                        .append(coreSigned.getMessage()).append("\n\n")
                        .append("For additional assistance contact support@vendor-help.example").toString();
        UIDelegationUtils.openError(true, "MyEclipse Security Alert", securityMsg);
        // Exit follows the dialog call unconditionally.
        System.exit(-1);
    }
}
