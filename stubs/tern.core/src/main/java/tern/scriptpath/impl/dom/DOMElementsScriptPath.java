// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: the script path of an HTML page (its
// scripts are sent as the page itself, whose script regions the synchronizer keeps).
package tern.scriptpath.impl.dom;

import tern.ITernFile;
import tern.ITernProject;
import tern.scriptpath.impl.JSFileScriptPath;

public class DOMElementsScriptPath extends JSFileScriptPath {

	public DOMElementsScriptPath(ITernProject project, ITernFile file, String external) {
		super(project, file, external);
	}
}
