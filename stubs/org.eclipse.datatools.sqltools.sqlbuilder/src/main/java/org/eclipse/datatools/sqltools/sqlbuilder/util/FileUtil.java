// Stand-in for the Data Tools SQL query builder (org.eclipse.datatools.sqltools.sqlbuilder, not on Maven Central; a visual query builder is an engine of its own):
// reads a workspace file.
package org.eclipse.datatools.sqltools.sqlbuilder.util;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class FileUtil {

	/** The file's text, in its charset. */
	public static String getFileContents(IFile file) throws IOException, CoreException {
		try (InputStream in = file.getContents()) {
			return new String(in.readAllBytes(), file.getCharset());
		}
	}
}
