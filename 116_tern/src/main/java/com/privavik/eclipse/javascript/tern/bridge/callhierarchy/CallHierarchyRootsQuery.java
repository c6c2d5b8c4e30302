/*
 * Builds a Tern call-hierarchy-roots request whose end position is the given character offset.
 */
package com.privavik.eclipse.javascript.tern.bridge.callhierarchy;

import tern.server.protocol.TernQuery;

public class CallHierarchyRootsQuery extends TernQuery {

	private static final long serialVersionUID = 1L;

	public CallHierarchyRootsQuery(int offset) {
		super("call-hierarchy-roots");

		setEnd(offset);
	}
}
