/* Stand-in for the terminal view bundle, which no registry serves: base of launcher delegates, whose id is
 * the one they are registered under. */
package org.eclipse.tm.terminal.view.ui.launcher;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.tm.terminal.view.ui.interfaces.ILauncherDelegate;

public abstract class AbstractLauncherDelegate implements ILauncherDelegate, IExecutableExtension {
	private String id;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		id = config.getAttribute("id");
	}

	@Override
	public String getId() {
		return id;
	}
}
