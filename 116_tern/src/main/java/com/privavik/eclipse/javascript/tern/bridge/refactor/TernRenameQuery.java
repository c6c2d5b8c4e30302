/*
 * Builds a Tern rename request for a file and caret offset with an empty new name, and its reply
 * lists the changes that become linked positions.
 */
package com.privavik.eclipse.javascript.tern.bridge.refactor;

import tern.server.protocol.TernQuery;

public class TernRenameQuery extends TernQuery {

	private static final long serialVersionUID = 1L;

	private static final String RENAME_TYPE_QUERY = "rename";

	public TernRenameQuery(String file, int position) {
		super(RENAME_TYPE_QUERY);
		setFile(file);
		setEnd(position);
		set("newName", "");
	}

}
