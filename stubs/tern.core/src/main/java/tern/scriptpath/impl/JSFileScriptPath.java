// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: the script path of one JavaScript file.
package tern.scriptpath.impl;

import java.util.Collections;
import java.util.List;

import tern.ITernFile;
import tern.ITernProject;
import tern.scriptpath.ITernScriptPath;
import tern.scriptpath.ITernScriptResource;

public class JSFileScriptPath implements ITernScriptPath {

	protected final ITernProject project;
	protected final ITernFile file;
	protected final String external;

	public JSFileScriptPath(ITernProject project, ITernFile file, String external) {
		this.project = project;
		this.file = file;
		this.external = external;
	}

	public ScriptPathsType getType() {
		return ScriptPathsType.FILE;
	}

	public List<ITernScriptResource> getScriptResources() {
		return Collections.<ITernScriptResource>singletonList(new JSFileScriptResource(project, file));
	}

	public String getLabel() {
		return file.getFileName();
	}

	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapterClass) {
		return file.getAdapter(adapterClass);
	}
}
