/*
 * Reads listener elements of the driverListenerContribution extension point and hands each one,
 * unchecked, to the MEDriverNotifier singleton.
 */
package com.privavik.eclipse.sqlexplorer;

import com.privavik.eclipse.sqlexplorer.model.MEDriverNotifier;

import org.eclipse.core.runtime.IConfigurationElement;

public class DriverListenerContributionReader extends BaseContributionReader {

    /**
     * Tag representing a driver listener contribution element.
     */
    private static final String TAG_LISTENER = "listener"; //$NON-NLS-1$

    @Override
    protected String getExtensionPoint() {
        return "driverListenerContribution"; //$NON-NLS-1$
    }

    /**
     * Elements with any other tag return false; every listener element is passed on and counted as
     * handled.
     */
    protected boolean readElement(IConfigurationElement element) {
        if (!element.getName().equals(TAG_LISTENER)) {
            return false;
        }
        MEDriverNotifier notifier = MEDriverNotifier.getInstance();
        notifier.registerContribution(element);
        return true;
    }
}
