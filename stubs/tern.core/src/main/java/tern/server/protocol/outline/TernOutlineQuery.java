// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: the "outline" query: the outline of a file.
package tern.server.protocol.outline;

import tern.server.protocol.TernQuery;

public class TernOutlineQuery extends TernQuery {
	private static final long serialVersionUID = 1L;

	public TernOutlineQuery(String file) {
		super("outline");
		setFile(file);
	}
}
