// Stand-in for WTP's org.eclipse.jst.jsp.core (served by no registry): a tag library the index knows of (here a
// .tld file of a project).
package org.eclipse.jst.jsp.core.taglib;

import java.io.IOException;
import java.io.InputStream;

public interface ITaglibRecord {

	ITaglibDescriptor getDescriptor();

	/** The library's descriptor file, to read. */
	InputStream getContents() throws IOException;
}
