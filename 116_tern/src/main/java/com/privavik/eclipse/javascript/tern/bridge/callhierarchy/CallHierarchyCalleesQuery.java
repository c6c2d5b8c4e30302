/*
 * Builds a Tern request of type call-hierarchy-callees whose end position is the given character
 * offset.
 */
package com.privavik.eclipse.javascript.tern.bridge.callhierarchy;

import tern.server.protocol.TernQuery;

public class CallHierarchyCalleesQuery extends TernQuery {

	private static final long serialVersionUID = 1L;

	public CallHierarchyCalleesQuery(int offset) {
		super("call-hierarchy-callees");

		setEnd(offset);
	}
}
