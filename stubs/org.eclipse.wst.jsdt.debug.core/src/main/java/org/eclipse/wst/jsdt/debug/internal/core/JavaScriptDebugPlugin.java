// Stand-in for the JavaScript debugger of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.internal.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.connect.Connector;
import org.eclipse.wst.jsdt.debug.core.model.IScriptResolver;

/**
 * Reaches the connectors and script resolvers that plug-ins contribute to this bundle's extension points.
 */
public class JavaScriptDebugPlugin {

	public static final String PLUGIN_ID = "org.eclipse.wst.jsdt.debug.core";

	public static ConnectionsManager getConnectionsManager() {
		return new ConnectionsManager();
	}

	public static ResolutionManager getResolutionManager() {
		return new ResolutionManager();
	}

	static Object[] contributions(String point) {
		if (Platform.getExtensionRegistry() == null)
			return new Object[0];
		IConfigurationElement[] els = Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID, point);
		Object[] result = new Object[els.length];
		for (int i = 0; i < els.length; i++) {
			try {
				result[i] = els[i].createExecutableExtension("class");
			} catch (CoreException e) {
				Platform.getLog(JavaScriptDebugPlugin.class).log(e.getStatus());
			}
		}
		return result;
	}

	public static class ConnectionsManager {
		public Connector getConnector(String id) {
			for (Object o : contributions("launchingConnectors"))
				if (o instanceof Connector && id.equals(((Connector) o).id()))
					return (Connector) o;
			return null;
		}
	}

	public static class ResolutionManager {
		public boolean matches(ScriptReference script, IPath path) {
			for (Object o : contributions("scriptResolvers"))
				if (o instanceof IScriptResolver && ((IScriptResolver) o).matches(script, path))
					return true;
			return false;
		}

		public IFile getFile(ScriptReference script) {
			for (Object o : contributions("scriptResolvers")) {
				IFile f = o instanceof IScriptResolver ? ((IScriptResolver) o).getFile(script) : null;
				if (f != null)
					return f;
			}
			return null;
		}
	}
}
