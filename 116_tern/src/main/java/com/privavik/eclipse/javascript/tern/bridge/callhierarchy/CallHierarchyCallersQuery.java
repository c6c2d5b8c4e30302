/*
 * Builds a Tern request of type call-hierarchy-callers whose end position is the given character
 * offset.
 */
package com.privavik.eclipse.javascript.tern.bridge.callhierarchy;

import tern.server.protocol.TernQuery;

public class CallHierarchyCallersQuery extends TernQuery {

	private static final long serialVersionUID = 1L;

	public CallHierarchyCallersQuery(int offset) {
		super("call-hierarchy-callers");

		setEnd(offset);
	}
}
