package com.privavik.eclipse.modernweb.common.core.nodejs;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.code.common.core.util.ProcessLaunchBuilder;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.modernweb.common.core.nodejs.internal.JSDTNodejsInstallManager;
import com.privavik.eclipse.modernweb.common.core.nodejs.internal.NodejsInstallManagerImpl;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.project.NodejsProjectManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Manager for installing and finding Node.js installations inside the workspace.
 */
public class NodejsInstallManager {
	
	public final static String SYSTEM_DEFAULT_NODEJS_ID = "system-node-js";
	public final static String INTERNAL_INVALID_NODEJS_ID = "internal_invalid_nodejs_id";

	/**
	 * File name looked up in each PATH entry when the system default is chosen.
	 */
	public static final String NODEJS_EXECUTABLE = "node" + (PlatformUtil.isWindowsPlatform() ? ".exe" : ""); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * An explicit path takes precedence over an install id. When neither is set, the project or
	 * workspace default is used.
	 */
	public static final String LAUNCH_ATTR_NODEINSTALL_PATH = "nodeinstall_path";
	public static final String LAUNCH_ATTR_NODEINSTALL_ID = "nodeinstall_id";

	private static INodejsInstallManager instance;

	/**
	 * JSDT is tried first. Catching Throwable also covers the linkage errors raised when JSDT
	 * classes are absent. The choice is then kept for the whole session.
	 */
	public synchronized static INodejsInstallManager getInstance() {
		if ( instance == null ) {
			try {
				instance = new JSDTNodejsInstallManager(); // use JSDT if available
			}
			catch (Throwable t) {
				instance = NodejsInstallManagerImpl.getInstance(); // else default to our own implementation
			}
		}
		return instance;
	}
	
	/**
	 * Get an absolute path to the Node.js executable based on the given launch configuration. 
	 * @param conf
	 * @param monitor
	 * @throws CoreException
	 */
	public static String getNodejsInstallPath(ILaunchConfiguration conf, IProgressMonitor monitor) throws CoreException {
		// An explicit path overrides the install id and is returned as is, neither validated nor
		// canonicalized.
		String nodeJSInstallPath = conf.getAttribute(LAUNCH_ATTR_NODEINSTALL_PATH, (String) null);
		if (nodeJSInstallPath != null) {
			return nodeJSInstallPath;
		}
		String nodeJSInstallId = conf.getAttribute(LAUNCH_ATTR_NODEINSTALL_ID, (String) null);
		INodejsInstall install;
		if (nodeJSInstallId == null) {
			// default install is used
			// try to get project-specific install, and use that
			install = getDefaultInstall(conf, monitor);
		}
		else {
			install = getInstance().findNodejsInstall(nodeJSInstallId);
		}

		if (install != null) {
			if (SYSTEM_DEFAULT_NODEJS_ID.equals(install.getId())) {
				return install.getPath();
			}
			// Throws before path resolution, so an invalid install never yields a path.
			install.validateNodeJSInstall();
			try {
				// resolve symbolic links in the Node.js path
				return (new File(install.getPath())).getCanonicalPath();
			}
			catch (IOException e) {
				// Falls back to the unresolved path if canonicalization fails.
				return install.getPath();
			}
		}
		// Reached when no install resolves. The id in the message is null when the default install
		// was requested.
		throw new PrivavikCoreException("Node.js installation with id {0} cannot be found", ModernWebCorePlugin.getDefault(), new String[]{nodeJSInstallId});
	}

	/**
	 * Checks the Node.js choice of a launch configuration without downloading anything. Returns
	 * normally when the choice is usable, and throws otherwise.
	 */
	public static void validateNodeJSPath(ILaunchConfiguration config) throws CoreException  {
		String nodeJSInstallPath = config.getAttribute(LAUNCH_ATTR_NODEINSTALL_PATH, (String) null);
		if (nodeJSInstallPath != null) {
			File exe = new File(nodeJSInstallPath);
			if (!exe.exists()) {
				throw new PrivavikCoreException("Node.js executable {0} does not exist", ModernWebCorePlugin.getDefault(), new String[]{exe.toString()});
			}
			if (!exe.canExecute()) {
				throw new PrivavikCoreException("Node.js executable {0} does not have executable permission", ModernWebCorePlugin.getDefault(), new String[]{exe.toString()});
			} 
			return;
		 }
		 
		 String nodeJSInstallId = config.getAttribute(LAUNCH_ATTR_NODEINSTALL_ID, (String) null);
		 INodejsInstall install;
		 if (nodeJSInstallId == null) {
			 // default install is used; a project-specific Node.js version is not validated here
			IResource[] mappedResources = config.getMappedResources();
			if (mappedResources != null && mappedResources.length > 0) {
				// Only the project of the first mapped resource is consulted.
				INodejsProject project = NodejsProjectManager.adapt(mappedResources[0].getProject());
				// check if a Node.js version is set for the project
				String nodeVersion = project.getNodejsVersion();
				if (nodeVersion != null) {
					return;
				}
			}
			 
			// try the default install
			install = getInstance().getDefaultNodeJSInstall();
			if (install == null) {
				throw new PrivavikCoreException("Select a valid Node.js installation", ModernWebCorePlugin.getDefault(), new String[0]);
			}
		 }
		 else { // look up installed version
			 if (nodeJSInstallId.equals(INTERNAL_INVALID_NODEJS_ID)) {
				 throw new PrivavikCoreException("Select a valid Node.js installation",ModernWebCorePlugin.getDefault(), new String[0]);
			 }
			 if (SYSTEM_DEFAULT_NODEJS_ID.equals(nodeJSInstallId)) {
				 // system default Node.js is chosen, check Node.js is on system path
				 validateSystemDefaultNodeJS(config);
				 return;
			 }
			 install = getInstance().findNodejsInstall(nodeJSInstallId);
			 if (install == null) {
				 throw new PrivavikCoreException("Node.js installation with id {0} cannot be found", ModernWebCorePlugin.getDefault(), new String[]{nodeJSInstallId});
			 }
		 }

		// The workspace default may itself be the system entry, which is checked on PATH instead.
		if (SYSTEM_DEFAULT_NODEJS_ID.equals(install.getId())) {
			 // system default Node.js is chosen, check Node.js is on system path
			 validateSystemDefaultNodeJS(config);
		 }
		 else {
			 // check Node.js installation is valid
			 install.validateNodeJSInstall();
		 }
	}

	/**
	 * A version set on the project takes precedence over the workspace default. The result may be
	 * null.
	 */
	private static INodejsInstall getDefaultInstall(ILaunchConfiguration config, IProgressMonitor monitor)
			throws CoreException {
		// try to get project-specific install, and use that
		IResource[] mappedResources = config.getMappedResources();
		if (mappedResources != null && mappedResources.length > 0) {
			INodejsProject project = NodejsProjectManager.adapt(mappedResources[0].getProject());
			// check if a Node.js version is set for the project
			String nodeVersion = project.getNodejsVersion();
			if (nodeVersion != null) {
				return project.getNodeJSInstall(monitor);
			}
		}
		
		// try the default install
		return getInstance().getDefaultNodeJSInstall();
	}

	private static void validateSystemDefaultNodeJS(ILaunchConfiguration config) throws CoreException {
		// check Node.js is on system path
		Map<String, String> envMap = new ProcessLaunchBuilder(null).mergeEnvVars(config).getEnvironment();
		// Stays empty when the environment has no PATH. The search then finds nothing, and the
		// error shows an empty path.
		String envPath = "";
		for (Map.Entry<String, String> ent: envMap.entrySet()) {
			// Matched case-insensitively because Windows environments may spell it "Path".
			if (ent.getKey().equalsIgnoreCase("PATH")) {
				envPath = ent.getValue();
				break;
			}
		}
		if (envPath != null) {
			// StringUtils.split drops empty entries, so an empty PATH segment never adds a
			// current-directory check.
			String[] paths = StringUtils.split(envPath, File.pathSeparator);
			for (String path: paths) {
				// Only an existing regular file counts; its executable permission is not checked
				// here.
				if (new File(path, NODEJS_EXECUTABLE).isFile()) {
					return ;
				}
			}
		}
		throw new PrivavikCoreException("System default Node.js cannot be found on system path: {0}", ModernWebCorePlugin.getDefault(), new String[]{envPath});
	}
}
