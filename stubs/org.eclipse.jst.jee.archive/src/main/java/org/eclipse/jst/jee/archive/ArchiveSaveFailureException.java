// Stand-in for WTP's Java EE archive API (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.jee.archive;

/** Writing an archive failed. */
public class ArchiveSaveFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public ArchiveSaveFailureException(Throwable cause) {
		super(cause);
	}
}
