// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: what decides whether a file is in a Tern project's scope (for example the file kinds a validator takes).
package tern.eclipse.ide.core;

public interface IScopeContext {

	/** Whether files with this extension are taken. */
	boolean isAccepted(String fileExtension);

	/** Whether files with this extension are taken beside the JavaScript files. */
	default boolean isAcceptedExtension(String fileExtension) {
		return isAccepted(fileExtension);
	}
}
