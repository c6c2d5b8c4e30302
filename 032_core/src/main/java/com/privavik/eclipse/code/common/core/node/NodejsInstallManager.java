/*
 * Decides which Node.js executable a launch configuration uses and checks that it is usable.
 * getInstance picks the registry once: the JSDT-backed manager if it can be built, otherwise the
 * internal one. getNodejsInstallPath and validateNodeJSPath read the same two launch attributes
 * with the same precedence: an explicit executable path, then an install id, then the project's
 * Node.js version or the registry default. The system-default id is checked by searching the
 * launch environment's PATH, not through the install.
 */
package com.privavik.eclipse.code.common.core.node;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.core.node.internal.NodejsInstallManagerImpl;
import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.project.NodejsProjectManager;
import com.privavik.eclipse.code.common.core.util.ProcessLaunchBuilder;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;

public class NodejsInstallManager {

	public static final String SYSTEM_DEFAULT_NODEJS_ID = "system-node-js";
	public static final String INTERNAL_INVALID_NODEJS_ID = "internal_invalid_nodejs_id";
	/**
	 * File name looked for in each PATH directory: node.exe on win32, node elsewhere.
	 */
	public static final String NODEJS_EXECUTABLE = "node"+ ("win32".equals(Platform.getOS())?".exe":"");
	public static final String LAUNCH_ATTR_NODEINSTALL_PATH="nodeinstall_path";
	public static final String LAUNCH_ATTR_NODEINSTALL_ID="nodeinstall_id";

	private static INodejsInstallManager instance = null;

	/**
	 * Catching Throwable also catches the linkage errors raised when JSDT classes are absent, not
	 * only the constructor's RuntimeException. Whichever manager is chosen is kept for later
	 * calls.
	 */
	public static synchronized INodejsInstallManager getInstance() {
		if (instance == null) {
			try {
				instance = new JSDTNodejsInstallManager();
			} catch (Throwable e) {
				// JSDT not available, fall back to the internal manager below
			}

			if (instance == null) {
				instance = NodejsInstallManagerImpl.getInstance();
			}
		}

		return instance;
	}

	/**
	 * A path attribute is returned unchecked. Without an id, the install comes from the project's
	 * version (obtained with the monitor) or from the registry default. The system-default install
	 * returns its path as is. Other installs are validated and then canonicalized, with the raw
	 * path returned if canonicalization fails. No install found throws, and the id in the message
	 * may be null.
	 */
	public static String getNodejsInstallPath(ILaunchConfiguration conf, IProgressMonitor monitor) throws CoreException {
		String nodeJSInstallPath = conf.getAttribute(LAUNCH_ATTR_NODEINSTALL_PATH, (String)null);
		if (nodeJSInstallPath != null) {
			return nodeJSInstallPath;
		}
		String nodeJSInstallId = conf.getAttribute(LAUNCH_ATTR_NODEINSTALL_ID, (String)null);
		INodejsInstall install;
		if (nodeJSInstallId == null) {
			install = getDefaultInstall(conf, monitor);
		} else {
			install = getInstance().findNodejsInstall(nodeJSInstallId);
		}

		if (install != null) {
			if (SYSTEM_DEFAULT_NODEJS_ID.equals(install.getId())) {
				return install.getPath();
			}
			install.validateNodeJSInstall();

			try {
                return new File(install.getPath()).getCanonicalPath();
            } catch (IOException e) {
               return install.getPath();
            }
		} else {
			throw new PrivavikCoreException("Node.js installation with id {0} cannot be found", CodeCommonCore.getDefault(), nodeJSInstallId);
		}
	}

	/**
	 * Unlike getNodejsInstallPath, an explicit path is checked here for existence and execute
	 * permission. With no id, a Node.js version on the first mapped resource's project ends
	 * validation without checking any install.
	 */
	public static void validateNodeJSPath(ILaunchConfiguration config) throws CoreException {
		String nodeJSInstallPath = config.getAttribute(LAUNCH_ATTR_NODEINSTALL_PATH, (String)null);
		if (nodeJSInstallPath != null) {
			File exe = new File(nodeJSInstallPath);
			if (!exe.exists()) {
				throw new PrivavikCoreException("Node.js executable {0} does not exist", CodeCommonCore.getDefault(), exe.toString());
			}
			if (!exe.canExecute()) {
				throw new PrivavikCoreException("Node.js executable {0} does not have executable permission", CodeCommonCore.getDefault(), exe.toString());
			}
			return;
		}
		String nodeJSInstallId = config.getAttribute(LAUNCH_ATTR_NODEINSTALL_ID, (String)null);
		INodejsInstall install;
		if (nodeJSInstallId == null) {
			IResource[] mappedResources = config.getMappedResources();
			if (mappedResources != null && mappedResources.length > 0) {
				INodejsProject project  = NodejsProjectManager.adapt(mappedResources[0].getProject());
				// a Node.js version set by the project is resolved later, at launch
				if (project.getNodejsVersion() != null) {
					return;
				}

			}

			install = getInstance().getDefaultNodeJSInstall();
			if (install == null) {
				throw new PrivavikCoreException("Select a Node.js installation", CodeCommonCore.getDefault());
			}
		} else {
			if (nodeJSInstallId.equals(INTERNAL_INVALID_NODEJS_ID)) {
				throw new PrivavikCoreException("Select a valid Node.js installation", CodeCommonCore.getDefault());
			}
			if (SYSTEM_DEFAULT_NODEJS_ID.equals(nodeJSInstallId)) {
				validateSystemDefaultNodeJS(config);
				return;
			}
			install = getInstance().findNodejsInstall(nodeJSInstallId);
			if (install == null) {
				throw new PrivavikCoreException("Node.js installation with id {0} cannot be found", CodeCommonCore.getDefault(), nodeJSInstallId);
			}
		}
		if (SYSTEM_DEFAULT_NODEJS_ID.equals(install.getId())) {
			validateSystemDefaultNodeJS(config);
		} else {
			install.validateNodeJSInstall();
		}
	}

	/**
	 * Only the first mapped resource's project is consulted. With no mapped resources or no
	 * project version, the registry default is returned, which may be null.
	 */
	private static INodejsInstall getDefaultInstall(ILaunchConfiguration config, IProgressMonitor monitor) throws CoreException {
		IResource[] mappedResources = config.getMappedResources();
		if (mappedResources != null && mappedResources.length > 0) {
			INodejsProject project  = NodejsProjectManager.adapt(mappedResources[0].getProject());
			if (project.getNodejsVersion() != null) {
				return project.getNodeJSInstall(monitor);
			}
		}

		return getInstance().getDefaultNodeJSInstall();
	}

	/**
	 * Merges the launch's environment variables, then matches the PATH key case-insensitively,
	 * since Windows may spell it Path. Each directory is tested for a regular file named
	 * NODEJS_EXECUTABLE, and the first match returns. For example, PATH /usr/bin:/opt/node/bin
	 * passes if /opt/node/bin/node exists. With no match, it throws and shows the PATH it
	 * searched, which is empty when PATH is unset.
	 */
	private static void validateSystemDefaultNodeJS(ILaunchConfiguration config) throws CoreException {
		Map<String, String> envMap = new ProcessLaunchBuilder(null).mergeEnvVars(config).getEnvironment();
		String envPath = "";
		for (String key : envMap.keySet()) {
			if (key.equalsIgnoreCase("PATH")) {
				envPath = envMap.get(key);
				break;
			}
		}
		if (envPath != null) {
			for (String path : StringUtils.split(envPath, File.pathSeparator)) {
				if (new File(path, NODEJS_EXECUTABLE).isFile()) {
					return;
				}
			}
		}
		throw new PrivavikCoreException("System default Node.js cannot be found on system path: {0}", CodeCommonCore.getDefault(), envPath);
	}
}
