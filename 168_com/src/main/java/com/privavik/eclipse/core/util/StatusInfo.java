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

    /** The code given at construction; without one the status answers its severity, as before. */
    private Integer code;
    private Object data;

    public StatusInfo(int severity, String message) {
        super(severity, message);
    }

    public StatusInfo(int severity, String message, int code) {
        super(severity, message);
        this.code = code;
    }

    @Override
    public int getCode() {
        return code != null ? code : super.getCode();
    }

    /** Extra data for the reader of this status, such as the grace days left. */
    public void setData(Object data) {
        this.data = data;
    }
}
