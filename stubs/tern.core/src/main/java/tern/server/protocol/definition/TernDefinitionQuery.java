// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: the "definition" query: where the element at a position of a file is defined.
package tern.server.protocol.definition;

import tern.server.protocol.TernQuery;

public class TernDefinitionQuery extends TernQuery {
	private static final long serialVersionUID = 1L;

	public TernDefinitionQuery(String file, Integer end) {
		super("definition");
		setFile(file);
		setEnd(end);
	}
}
