/*
 * Receives the file name and the start and end offsets of a Tern definition and exposes them as an
 * outline node. setDefinition stores the three values, and isValid reports whether all of them
 * were supplied. getNode wraps them in a JSNode attached to a new root for the project.
 */
package com.privavik.eclipse.javascript.tern.bridge.declaration;

import com.privavik.eclipse.javascript.tern.bridge.AbstractAsyncCollector;

import tern.ITernProject;
import tern.server.protocol.ITernResultsAsyncCollectorEx;
import tern.server.protocol.definition.ITernDefinitionCollector;
import tern.server.protocol.outline.IJSNode;
import tern.server.protocol.outline.JSNode;
import tern.server.protocol.outline.JSNodeRoot;

public class DeclarationCollector extends AbstractAsyncCollector
		implements ITernDefinitionCollector, ITernResultsAsyncCollectorEx {

	private String fileName;
	private Long start;
	private Long end;
	private ITernProject project;

	public DeclarationCollector(ITernProject project) {
		this.project = project;
	}

	@Override
	public void setDefinition(String fileName, Long start, Long end) {
		this.fileName = fileName;
		this.start = start;
		this.end = end;
	}

	@Override
	public long getTimeout() {
		return 1000l;
	}

	@Override
	public String getRequestDisplayName() {
		return "Opening declaration...";
	}

	public IJSNode getNode() {
		// Name, type and the other descriptive fields are null; only the range, the file name and
		// the root carry data.
		return new JSNode(null, null, null, null, start, end, fileName, new JSNodeRoot(project));
	}

	public boolean isValid() {
		if (start == null || end == null || fileName == null) {
			return false;
		}

		return true;
	}

}
