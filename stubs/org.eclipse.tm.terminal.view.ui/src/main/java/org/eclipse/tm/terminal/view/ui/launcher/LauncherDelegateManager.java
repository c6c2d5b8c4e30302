/* Stand-in for the terminal view bundle, which no registry serves: finds the launcher delegates registered on
 * org.eclipse.tm.terminal.view.ui.launcherDelegates (element "delegate", attributes id and class). */
package org.eclipse.tm.terminal.view.ui.launcher;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.tm.terminal.view.ui.interfaces.ILauncherDelegate;

public final class LauncherDelegateManager {
	private static final LauncherDelegateManager INSTANCE = new LauncherDelegateManager();

	private final Map<String, ILauncherDelegate> delegates = new HashMap<>();

	public static LauncherDelegateManager getInstance() {
		return INSTANCE;
	}

	/** The delegate registered under id, or null. With unique, a new instance is made each time. */
	public synchronized ILauncherDelegate getLauncherDelegate(String id, boolean unique) {
		if (id == null)
			return null;
		if (!unique && delegates.containsKey(id))
			return delegates.get(id);
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.tm.terminal.view.ui.launcherDelegates")) {
			if (id.equals(element.getAttribute("id"))) {
				try {
					ILauncherDelegate delegate = (ILauncherDelegate) element.createExecutableExtension("class");
					if (!unique)
						delegates.put(id, delegate);
					return delegate;
				} catch (CoreException e) {
					Platform.getLog(LauncherDelegateManager.class).log(e.getStatus());
				}
			}
		}
		return null;
	}
}
