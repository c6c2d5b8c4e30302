// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: the plain scope of a Tern
// project: its JavaScript files.
package tern.eclipse.ide.core;

public class ScopeContext implements IScopeContext {

	public boolean isAccepted(String fileExtension) {
		return "js".equalsIgnoreCase(fileExtension);
	}
}
