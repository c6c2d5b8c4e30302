package com.privavik.eclipse.code.common.core.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Collects what a process started for a launch needs. The environment starts as the native
 * environment of the running IDE.
 */
public class ProcessLaunchBuilder {

	private final ILaunch launch;
	private final Map<String, String> environment = new HashMap<String, String>();

	public ProcessLaunchBuilder(ILaunch launch) {
		this.launch = launch;
		environment.putAll(DebugPlugin.getDefault().getLaunchManager().getNativeEnvironmentCasePreserved());
	}

	/**
	 * Adds the configuration's environment variables. When the configuration says not to append
	 * them to the native environment, they replace it.
	 */
	@SuppressWarnings("unchecked")
	public ProcessLaunchBuilder mergeEnvVars(ILaunchConfiguration conf) throws CoreException {
		Map<String, String> vars = conf.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map<String, String>) null);
		if (vars != null) {
			if (!conf.getAttribute(ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true)) {
				environment.clear();
			}
			environment.putAll(vars);
		}
		return this;
	}

	public Map<String, String> getEnvironment() {
		return environment;
	}
}
