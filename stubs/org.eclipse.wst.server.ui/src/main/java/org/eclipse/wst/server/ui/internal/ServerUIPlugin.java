// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.ui.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class ServerUIPlugin {
	private static final ServerUIPlugin INSTANCE = new ServerUIPlugin();

	public static ServerUIPlugin getInstance() {
		return INSTANCE;
	}

	public IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	public static ServerUIPreferences getPreferences() {
		return new ServerUIPreferences();
	}

	/** The server UI's preferences; "show-on-activity" defaults to true. */
	public static class ServerUIPreferences {
		public boolean getShowOnActivity() {
			return Platform.getPreferencesService().getBoolean("org.eclipse.wst.server.ui", "show-on-activity", true, null); //-NLS-1$ //-NLS-2$
		}
	}
}
