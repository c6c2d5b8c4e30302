/*
 * Decides whether live preview applies to a workspace file or a server. A static check records
 * once whether the live preview bundle is installed. isEnabled(IFile) then looks for a supported
 * server that hosts the file's project. isSupported and isEnabled(IServer) both return false as
 * written, so isEnabled(IFile) returns false in every case. setEnabled saves an attribute on a
 * server working copy, and isSupportedDeployMode rejects packaged deployment.
 */
package com.privavik.eclipse.code.livepreview.common;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;

/**
 * Helper class for disabling live preview when non-live preview servers are in
 * use.
 */
public class LivePreviewEnablementUtil {

	private static final String LIVE_PREVIEW_KEY = "com.privavik.eclipse.webclipse.livepreview.enabled";
	private static final boolean DEFAULT_VALUE = false;
	private static final String LIVE_PREVIEW_PLUGIN_ID = "com.privavik.eclipse.code.livepreview";
	@SuppressWarnings("unused")
	private static final String ENABLE_BY_DEFAULT_ID = "enableByDefault";
    private static final String[] UNSUPPORTED_SERVER_TYPES = new String[] { "com.privavik.derby.server" };
	/**
	 * Computed once when the class loads, so a bundle installed later is not seen until the class
	 * is loaded again.
	 */
	private static boolean isLivePreviewPresent;

	static {
		isLivePreviewPresent = (Platform.getBundle(LIVE_PREVIEW_PLUGIN_ID) != null);
	}
    
	/**
	 * @param server
	 * @return always false
	 */
	public static boolean isEnabled(IServer server) {
		return DEFAULT_VALUE;
	}

	/**
	 * We hardcode this to disabled except for supported server types
     */
	public static boolean isEnabled(IFile file) {
		if (!isLivePreviewPresent) {
			return false;
		}
		
		IProject project = file.getProject();
		IServer[] servers = ServerCore.getServers();
		for (IServer server : servers) {
			if (isSupported(server)) {
				IModule[] modules = server.getModules();
				for (IModule module : modules) {
					IProject moduleProject = module.getProject();
					// The first module on a supported server that belongs to the file's project
					// settles the answer; later servers are not consulted.
					if (project.equals(moduleProject)) {
						int serverState = server.getServerState();
						// A matching server that is not fully started disables preview even while
						// it is starting.
						if (serverState == IServer.STATE_STARTED) {
							return isEnabled(server);
						}
						return false;
					}
				}
			}
		}
		return false;
	}

	public static void setEnabled(IServer server, boolean enabled) {
		// Attributes are changed through a working copy and only take effect once it is saved.
		IServerWorkingCopy wc = server.createWorkingCopy();
		wc.setAttribute(LIVE_PREVIEW_KEY, enabled);
		try {
			// A failed save leaves the stored attribute unchanged and is not reported to the
			// caller.
			wc.save(true, new NullProgressMonitor());
		} catch (CoreException e) {
			// ignore
		}		
	}

	/**
     * Live preview is currently not supported on any server.
     * 
     * @param server
     * @return always false
     */
	public static boolean isSupported(IServer server) {
		return false;
	}

	/**
	 * An entry ending in '*' matches by prefix, so "com.privavik.derby.*" would reject
	 * "com.privavik.derby.server"; other entries must match exactly, and a null id counts as
	 * supported.
	 */
	private static boolean isSupportedServerType(String id) {
		if (id != null) {
			for (String unsupportedTypeId : UNSUPPORTED_SERVER_TYPES) {
				if (unsupportedTypeId.endsWith("*")) {
					if (id.length() >= unsupportedTypeId.length()
							&& id.startsWith(unsupportedTypeId.substring(0,
									unsupportedTypeId.length() - 1))) {
						return false;
					}
				} else if (id.equals(unsupportedTypeId))
					return false;
			}
			return true;
		}
		return true;
	}

	public static boolean isSupportedDeployMode(String deployMode) {
        // Comparison ignores case, so "PACKAGED" is rejected too; null is accepted because
        // equalsIgnoreCase(null) is false.
        return !"packaged".equalsIgnoreCase(deployMode);
	}
}
