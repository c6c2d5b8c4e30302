package com.privavik.eclipse.core.util;

import org.eclipse.core.runtime.IStatus;

/**
 * A settable status for wizard pages and validators, with a shared OK status.
 */
public class StatusInfo extends org.eclipse.jdt.internal.ui.dialogs.StatusInfo {

    /** The OK status with an empty message. */
    public static final IStatus OK_STATUS = new StatusInfo();

    public StatusInfo() {
        super();
    }

    public StatusInfo(int severity, String message) {
        super(severity, message);
    }
}
