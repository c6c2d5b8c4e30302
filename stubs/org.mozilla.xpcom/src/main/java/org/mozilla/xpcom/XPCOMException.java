// Stand-in for JavaXPCOM's XPCOMException (Mozilla embedding; served by no registry): the failure of an XPCOM call,
// with its result code.
package org.mozilla.xpcom;

public class XPCOMException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/** The XPCOM result code (nsresult) of the failed call. */
	public long errorcode;

	public XPCOMException() {
		this("Internal XPCOM error"); //$NON-NLS-1$
	}

	public XPCOMException(String message) {
		this(0x80004005L, message); // NS_ERROR_FAILURE
	}

	public XPCOMException(long code, String message) {
		super(message + "  (0x" + Long.toHexString(code) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		this.errorcode = code;
	}
}
