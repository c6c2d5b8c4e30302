/*
 * Builds warning and error statuses under one fixed plug-in identifier, so a caller passes only a
 * message and, for errors, an optional CoreException.
 */
package com.privavik.eclipse.core.ui.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class StatusUtil {

	public static IStatus createWarningStatus(String title) {
		return new Status(IStatus.WARNING, "com.privavik.eclipse.ui.common.platform", title);
	}

	public static IStatus createErrorStatus(String title) {
		return new Status(IStatus.ERROR, "com.privavik.eclipse.ui.common.platform", title);
	}

	public static IStatus createErrorStatus(String title, CoreException throwable) {
		// The CoreException is attached as the status's exception, so the cause travels with the
		// message.
		return new Status(IStatus.ERROR, "com.privavik.eclipse.ui.common.platform", title, throwable);
	}

}
