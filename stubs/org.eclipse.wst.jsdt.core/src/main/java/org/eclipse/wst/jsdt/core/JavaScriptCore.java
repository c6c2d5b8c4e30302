// Stand-in for the JavaScript development tools' core plug-in (org.eclipse.wst.jsdt.core), which no registry
// serves: the bundle's activator, giving the parts its id and its log.
package org.eclipse.wst.jsdt.core;

import org.eclipse.core.runtime.Plugin;

public class JavaScriptCore extends Plugin {

	public static final String PLUGIN_ID = "org.eclipse.wst.jsdt.core"; //$NON-NLS-1$

	private static JavaScriptCore plugin;

	public JavaScriptCore() {
		plugin = this;
	}

	public static JavaScriptCore getJavaScriptCore() {
		return plugin;
	}

	/** The library container at the path; this stand-in installs no libraries, so there is none (null). */
	public static IJsGlobalScopeContainer getJsGlobalScopeContainer(org.eclipse.core.runtime.IPath containerPath,
			IJavaScriptProject project) throws JavaScriptModelException {
		return null;
	}

	/** The script project of a project; this stand-in builds no script model, so there is none (null). */
	public static IJavaScriptProject create(org.eclipse.core.resources.IProject project) {
		return null;
	}

	/** The script tools' options: this plug-in's workspace preferences, by key. */
	public static java.util.Hashtable getOptions() {
		java.util.Hashtable<String, String> options = new java.util.Hashtable<String, String>();
		org.eclipse.core.runtime.preferences.IEclipsePreferences node = org.eclipse.core.runtime.preferences.InstanceScope.INSTANCE
				.getNode(PLUGIN_ID);
		try {
			for (String key : node.keys()) {
				options.put(key, node.get(key, "")); //$NON-NLS-1$
			}
		} catch (org.osgi.service.prefs.BackingStoreException e) {
			// no stored options
		}
		return options;
	}
}
