// Stand-in for WTP's Java EE archive API (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.jee.archive.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ArchiveUtil {
	/** Copies the input to the output and closes the input; the output stays open (it may be an archive entry). */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			in.transferTo(out);
		} finally {
			in.close();
		}
	}
}
