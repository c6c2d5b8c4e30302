/*
 * Decides whether live preview applies to a server, or to the server running a file's project, and
 * stores that per-server switch. isEnabled(IFile) finds the first supported server holding a
 * module of the file's project and asks isEnabled(IServer) only if that server is started.
 * isEnabled(IServer) needs the preview bundle and a supported server type, then reads the server
 * attribute. If the attribute is unset it falls back to an instance-scope preference, whose own
 * default is true.
 */
package com.privavik.eclipse.jee.common.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;
import org.osgi.service.prefs.Preferences;

public class LivePreviewEnablementUtil {
	private final static String LIVE_PREVIEW_KEY = "com.privavik.eclipse.webclipse.livepreview.enabled";
	private final static boolean DEFAULT_VALUE = true;

	private final static String LIVE_PREVIEW_PLUGIN_ID = "com.privavik.eclipse.webclipse.livepreview";
	private final static String ENABLE_BY_DEFAULT_ID = "enableByDefault";
	private final static String UNSUPPORTED_SERVER_TYPES[] = {
	    "com.privavik.derby.server"
	};

	/**
	 * Evaluated once when the class loads; a bundle that appears afterwards is never noticed.
	 */
	private static boolean isLivePreviewPresent = (Platform.getBundle(LIVE_PREVIEW_PLUGIN_ID) != null);

	public static boolean isEnabled(IServer server) {
		if (!isLivePreviewPresent)
			return false;

		if (!isSupported(server))
			return false;

		Preferences preferences = InstanceScope.INSTANCE
				.getNode(LIVE_PREVIEW_PLUGIN_ID);
		boolean defaultValue = preferences.getBoolean(ENABLE_BY_DEFAULT_ID,
				DEFAULT_VALUE);

		// Fallback order: server attribute, then the enableByDefault preference, then true.
		return server.getAttribute(LIVE_PREVIEW_KEY, defaultValue);
	}

	public static boolean isEnabled(IFile file) {
		if (!isLivePreviewPresent)
			return false;
		
		IProject project = file.getProject();

		// iterate over all servers to check which has the selected project
		// module assigned
		IServer[] servers = ServerCore.getServers();
		for (IServer server : servers) {
			if (!isSupported(server))
				continue;

			for (IModule module : server.getModules()) {
				// The first matching module decides the result; later servers with the same
				// project are not checked, so a stopped server found first yields false.
				if (project.equals(module.getProject())) {
					/*
					 * Live preview is only reported as enabled while the
					 * server is started.
					 */
					if (server.getServerState() == IServer.STATE_STARTED)
						return isEnabled(server);
					else
						return false;
				}
			}
		}

		return false;
	}

	public static void setEnabled(IServer server, boolean enabled) {
		// The attribute reaches the server only through save; if saving fails the exception is
		// logged and the server keeps its old value.
		IServerWorkingCopy wc = server.createWorkingCopy();
		wc.setAttribute(LIVE_PREVIEW_KEY, enabled);
		try {
			wc.save(true, new NullProgressMonitor());
		} catch (CoreException e) {
			JEECommonPlugin.getDefault().log(e);
		}		
	}

	public static boolean isSupported(IServer server) {
		// A server with no server type counts as unsupported.
		if (server.getServerType() != null && isSupportedServerType(server.getServerType().getId()))
			return true;
		
		return false;
	}
	
	private static boolean isSupportedServerType(String id) {
		if (id != null) {
			for (String unsupportedTypeId : UNSUPPORTED_SERVER_TYPES) {
				// A trailing "*" makes a prefix pattern: for "a.b*", "a.bc" matches, but "a.b"
				// does not, because the id must be at least as long as the pattern.
				if (unsupportedTypeId.endsWith("*")) {
					if (id.length() >= unsupportedTypeId.length() && id.startsWith(unsupportedTypeId.substring(0, unsupportedTypeId.length()-1)))
						return false;
				} else {
					if (id.equals(unsupportedTypeId))
						return false;
				}
			}
		}
		return true;
	}
	
	public static boolean isSupportedDeployMode(String deployMode) {
	    // Only "packaged", in any letter case, is rejected; null and every other mode count as
	    // supported.
	    return !"packaged".equalsIgnoreCase(deployMode);
	}
}
