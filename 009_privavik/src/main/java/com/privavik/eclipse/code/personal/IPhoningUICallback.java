package com.privavik.eclipse.code.personal;

import org.eclipse.core.runtime.IStatus;

/**
 * Receives the result of a server check. Error statuses, including redirects, are passed on for
 * the UI to present.
 */
public interface IPhoningUICallback
{
    /*
     * Return an OK status on success or an error status.  If a redirect or other problem occurs, let the
     * UI handle it.
     */
    public void resultObtained( IStatus result );
}
