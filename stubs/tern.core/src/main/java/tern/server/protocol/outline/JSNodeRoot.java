// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: the root of an outline, which
// knows the Tern project its nodes come from.
package tern.server.protocol.outline;

import tern.ITernProject;

public class JSNodeRoot extends JSNode {

	private final ITernProject project;

	public JSNodeRoot(ITernProject project) {
		super(null, null, null, null, null, null, null, null);
		this.project = project;
	}

	@Override
	public ITernProject getTernProject() {
		return project;
	}
}
