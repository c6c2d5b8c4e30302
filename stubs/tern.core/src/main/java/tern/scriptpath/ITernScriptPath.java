// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: a script path of a Tern project (a file, folder or project whose scripts the server is given).
package tern.scriptpath;

import java.util.List;

public interface ITernScriptPath {

	enum ScriptPathsType {
		FILE, FOLDER, PROJECT
	}

	ScriptPathsType getType();

	/** The scripts of this path. */
	List<ITernScriptResource> getScriptResources();

	String getLabel();

	@SuppressWarnings("rawtypes")
	Object getAdapter(Class adapterClass);
}
