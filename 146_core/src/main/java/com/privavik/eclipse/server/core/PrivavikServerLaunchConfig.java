package com.privavik.eclipse.server.core;

import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.runtime.wtp.PrivavikRuntimeDelegate;
import com.privavik.eclipse.server.core.internal.ServerArgumentsSubstitutionEngine;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jdt.launching.IVMInstall;

/**
 * The launch settings of a server process, written with ${...} references to the server's
 * attributes (see ServerArgumentsSubstitutionEngine); each getter substitutes them against the
 * server's current attributes. A value that does not substitute is logged and kept as written.
 */
public class PrivavikServerLaunchConfig implements IPrivavikServerLaunchConfig {

	private final IPrivavikServer server;
	private final String workingDirectory;
	private final String[] vmArguments;
	private final String[] classpath;
	private final String mainClass;
	private final String[] programArguments;
	private final String[] environmentVars;
	private final boolean replaceSystemEnvVars;

	/**
	 * @param environmentVars flat name/value pairs
	 */
	public PrivavikServerLaunchConfig(IPrivavikServer server, String workingDirectory, String[] vmArguments,
			String[] classpath, String mainClass, String[] programArguments, String[] environmentVars,
			boolean replaceSystemEnvVars) {
		this.server = server;
		this.workingDirectory = workingDirectory;
		this.vmArguments = vmArguments;
		this.classpath = classpath;
		this.mainClass = mainClass;
		this.programArguments = programArguments;
		this.environmentVars = environmentVars;
		this.replaceSystemEnvVars = replaceSystemEnvVars;
	}

	public String[] getLaunchProgramArguments() {
		return substitute(programArguments);
	}

	public String[] getLaunchVMArguments() {
		return substitute(vmArguments);
	}

	public IVMInstall getLaunchVMInstall() {
		PrivavikRuntimeDelegate runtime = server instanceof PrivavikAppServer
				? ((PrivavikAppServer) server).getPrivavikRuntime() : null;
		return runtime != null ? runtime.getVMInstall() : null;
	}

	public Map<String, String> getEnvironmentVars() {
		if (environmentVars == null) {
			return null;
		}
		String[] values = substitute(environmentVars);
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < values.length; i += 2) {
			result.put(environmentVars[i], values[i + 1]);
		}
		return result;
	}

	public boolean shouldReplaceSystemEnvVars() {
		return replaceSystemEnvVars;
	}

	private String[] substitute(String[] values) {
		if (values == null) {
			return new String[0];
		}
		ServerArgumentsSubstitutionEngine engine = new ServerArgumentsSubstitutionEngine(server);
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			try {
				result[i] = engine.performStringSubstitution(values[i]);
			} catch (PrivavikCoreException e) {
				e.log();
				result[i] = values[i];
			}
		}
		return result;
	}
}
