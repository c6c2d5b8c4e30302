// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: the "refs" query: the references of the element at a position of a file.
package tern.server.protocol.refs;

import tern.server.protocol.TernQuery;

public class TernRefsQuery extends TernQuery {
	private static final long serialVersionUID = 1L;

	/** expandWordForward: the element is the whole word at end, also the part after it. */
	public TernRefsQuery(String file, Integer end, boolean expandWordForward) {
		super("refs");
		setFile(file);
		setEnd(end);
		set("expandWordForward", expandWordForward);
	}
}
