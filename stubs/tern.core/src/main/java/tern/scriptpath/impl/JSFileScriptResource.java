// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a JavaScript file as a script resource of a project.
package tern.scriptpath.impl;

import tern.ITernFile;
import tern.ITernProject;
import tern.scriptpath.ITernScriptResource;

public class JSFileScriptResource implements ITernScriptResource {

	private final ITernProject project;
	private final ITernFile file;

	public JSFileScriptResource(ITernProject project, ITernFile file) {
		this.project = project;
		this.file = file;
	}

	public ITernFile getFile() {
		return file;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof JSFileScriptResource && file.getFullName(project)
				.equals(((JSFileScriptResource) obj).file.getFullName(((JSFileScriptResource) obj).project));
	}

	@Override
	public int hashCode() {
		return file.getFullName(project).hashCode();
	}
}
