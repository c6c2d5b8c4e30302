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

	/** The project's "contentScope" setting of this plug-in; the whole project when it has none. */
	public tern.ContentScope getContentScope(IProject project) {
		String value = new org.eclipse.core.resources.ProjectScope(project).getNode(tern.eclipse.ide.core.TernCorePlugin.PLUGIN_ID)
				.get("contentScope", null);
		try {
			return value != null ? tern.ContentScope.valueOf(value) : tern.ContentScope.WHOLE_PROJECT;
		} catch (IllegalArgumentException e) {
			return tern.ContentScope.WHOLE_PROJECT;
		}
	}

	public boolean isLoadingLocalPlugins(IProject project) {
		return false;
	}
}
