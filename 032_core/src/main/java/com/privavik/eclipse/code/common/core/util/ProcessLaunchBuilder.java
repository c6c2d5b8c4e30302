package com.privavik.eclipse.code.common.core.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;

/**
 * Collects what a process started for a launch needs. The environment starts as the native
 * environment of the running IDE.
 */
public class ProcessLaunchBuilder {

	private final ILaunch launch;
	private final Map<String, String> environment = new HashMap<String, String>();
	private final List<String> commandLine = new ArrayList<String>();
	private final Map<String, String> attributes = new HashMap<String, String>();
	private File workingDir;
	private String processName;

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

	public List<String> getCommandLine() {
		return commandLine;
	}

	public ProcessLaunchBuilder addCmdLineParameter(String parameter) {
		commandLine.add(parameter);
		return this;
	}

	public File getWorkingDir() {
		return workingDir;
	}

	/** A null or empty directory leaves the process in the IDE's working directory. */
	public ProcessLaunchBuilder setWorkingDirectory(File dir) {
		this.workingDir = dir == null || dir.getPath().isEmpty() ? null : dir;
		return this;
	}

	public ProcessLaunchBuilder setEnvironmentVar(String name, String value) {
		environment.put(name, value);
		return this;
	}

	/** Labels the process; without a name the first command-line entry labels it. */
	public ProcessLaunchBuilder setProcessName(String name) {
		this.processName = name;
		return this;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public ProcessLaunchBuilder setAttribute(String key, String value) {
		attributes.put(key, value);
		return this;
	}

	/**
	 * Starts the command line and adds its process to the launch, labelled by its process name.
	 */
	public IProcess launch() throws CoreException {
		Process systemProcess = createSystemProcess();
		String label = processName != null ? processName : commandLine.isEmpty() ? "" : commandLine.get(0); //$NON-NLS-1$
		return createProcess(launch, systemProcess, label, attributes);
	}

	protected Process createSystemProcess() throws CoreException {
		String[] env = new String[environment.size()];
		int i = 0;
		for (Map.Entry<String, String> e : environment.entrySet()) {
			env[i++] = e.getKey() + '=' + e.getValue();
		}
		try {
			return Runtime.getRuntime().exec(commandLine.toArray(new String[0]), env, workingDir);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.privavik.eclipse.code.common.core", //$NON-NLS-1$
					"Cannot start " + String.join(" ", commandLine), e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	protected IProcess createProcess(ILaunch launch, Process systemProcess, String label, Map<String, String> attributes) {
		return DebugPlugin.newProcess(launch, systemProcess, label, attributes);
	}
}
