// Stand-in for the Tern IDE core plug-in (tern.eclipse.ide.core), which no registry serves: the Tern preferences: the server type and whether it loads the project's own plug-ins.
package tern.eclipse.ide.internal.core.preferences;

import org.eclipse.core.resources.IProject;

import tern.eclipse.ide.core.ITernServerType;
import tern.eclipse.ide.internal.core.PlainTernServer;

public class TernCorePreferencesSupport {

	private static final TernCorePreferencesSupport INSTANCE = new TernCorePreferencesSupport();

	public static TernCorePreferencesSupport getInstance() {
		return INSTANCE;
	}

	/** The node.js Tern server is an outside engine: the type here makes plain servers that answer nothing. */
	public ITernServerType getServerType() {
		return project -> new PlainTernServer();
	}

	public boolean isLoadingLocalPlugins(IProject project) {
		return false;
	}
}
