// Stand-in for WTP's structured source editing core (org.eclipse.wst.sse.core, served by no registry): an input stream
// with no bytes, which JAXWSJob hands to IFile.create for a new, empty sun-jaxws.xml.
package org.eclipse.wst.sse.core.internal.encoding.util;

import java.io.InputStream;

public class NullInputStream extends InputStream {

    public int read() {
        return -1;
    }
}
