// Stand-in for BIRT's web tools integration (org.eclipse.birt.integration.wtp.ui, served by no registry): the
// CoreException its import steps throw.
package org.eclipse.birt.integration.wtp.ui.internal.exception;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class BirtCoreException extends CoreException {

	private static final long serialVersionUID = 1L;

	public BirtCoreException(IStatus status) {
		super(status);
	}

	/**
	 * An error status with the message and its cause.
	 */
	public static BirtCoreException getException(String message, Throwable cause) {
		return new BirtCoreException(new Status(IStatus.ERROR, "org.eclipse.birt.integration.wtp.ui", message, cause));
	}
}
