package com.privavik.eclipse.code.common.core.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * Helpers for showing validation statuses on dialog and preference pages.
 */
public class StatusUtil {

	/**
	 * The status with the higher severity; the first one when both are equally severe.
	 */
	public static IStatus getMoreSevere(IStatus s1, IStatus s2) {
		return s2.getSeverity() > s1.getSeverity() ? s2 : s1;
	}

	/**
	 * Shows the status message in the page's message area: an error as the error message, a
	 * warning or info as a message of that kind; an OK status clears both.
	 */
	public static void applyToStatusLine(DialogPage page, IStatus status) {
		String message = status.getMessage();
		if (message != null && message.isEmpty()) {
			message = null;
		}
		switch (status.getSeverity()) {
		case IStatus.ERROR:
			page.setMessage(message, IMessageProvider.ERROR);
			page.setErrorMessage(message);
			break;
		case IStatus.WARNING:
			page.setErrorMessage(null);
			page.setMessage(message, IMessageProvider.WARNING);
			break;
		case IStatus.INFO:
			page.setErrorMessage(null);
			page.setMessage(message, IMessageProvider.INFORMATION);
			break;
		default:
			page.setErrorMessage(null);
			page.setMessage(null);
			break;
		}
	}
}
