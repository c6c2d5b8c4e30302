// Stand-in for WTP's Java EE module tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.internal.archive.operations;

import java.io.IOException;

public class FlatComponentArchiver {
	/** A file that an archive should hold is missing from the file system. */
	public static class UnderlyingFileNotFoundException extends IOException {
		private static final long serialVersionUID = 1L;

		public UnderlyingFileNotFoundException(String message) {
			super(message);
		}
	}
}
