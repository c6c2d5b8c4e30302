/*
 * A launch builder that runs its command line through a dedicated Bash session instead of starting
 * it directly. Callers set a project, an optional identifier, PATH prefixes and environment
 * variables. createSystemProcess turns these into connector settings, invokes the session, and
 * wraps the resulting process. The base builder then turns that into a TerminalProcess for the
 * project through createProcess. The inherited environment is cleared first, so only variables
 * added by callers or merged from a configuration become overrides.
 */
package com.privavik.eclipse.webclipse.terminal;

import com.privavik.eclipse.code.common.core.util.ProcessLaunchBuilder;
import com.privavik.eclipse.webclipse.terminal.internal.connector.BashConnectorService;
import com.privavik.eclipse.webclipse.terminal.internal.connector.ConnectorSettings;
import com.privavik.eclipse.webclipse.terminal.internal.session.DedicatedProcess;
import com.privavik.eclipse.webclipse.terminal.internal.session.DedicatedSession;
import com.privavik.eclipse.webclipse.terminal.internal.session.IDedicatedProcess;
import com.privavik.eclipse.webclipse.terminal.session.DedicatedSessionBuilder;
import com.privavik.eclipse.webclipse.terminal.session.IDedicatedSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;

public class TerminalProcessLaunchBuilder extends ProcessLaunchBuilder {
	
	/**
	 * Directories placed ahead of the default settings' PATH prefixes, kept in the order they were
	 * added.
	 */
	private List<File> pathPrefixes = new ArrayList<File>();
	private IProject project;
	/**
	 * When non-null, the session is built to be reused under this identifier.
	 */
	private String identifier;
	/**
	 * When false, the session starts from an empty base environment instead of the default one.
	 */
	private boolean append = true;
	
	public TerminalProcessLaunchBuilder(ILaunch launch) {
		super(launch);
		// Clearing the environment here means getEnvironment later holds only what the caller or
		// mergeEnvVars put in.
		getEnvironment().clear();
	}

	public TerminalProcessLaunchBuilder setProject(IProject project) {
		this.project = project;
		return this;
	}

	public TerminalProcessLaunchBuilder addPathPrefix(File dir) {
		pathPrefixes.add(dir);
		return this;
	}

	public TerminalProcessLaunchBuilder setIdentifier(String identifier) {
		this.identifier = identifier;
		return this;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public TerminalProcessLaunchBuilder mergeEnvVars(ILaunchConfiguration conf) throws CoreException {
		Map<String, String> newEnvVars = conf.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map<String, String>) null);
		// Only a non-empty variable map changes the builder. In that case the append flag is also
		// read from the configuration, defaulting to true, and the configuration's variables
		// replace any existing ones with the same names.
		if (newEnvVars != null && !newEnvVars.isEmpty()) {
			append = conf.getAttribute(ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true);
			getEnvironment().putAll(newEnvVars);			
		}
		return this;
	}

	public TerminalProcessLaunchBuilder setAppendEnvironment(boolean append) {
		this.append = append;
		return this;
	}
	
	@Override
	protected IProcess createProcess(ILaunch launch, Process systemProcess, String label, Map<String, String> attributes) {
		return new TerminalProcess(project, launch, systemProcess, label, attributes);
	}

	@Override
	@SuppressWarnings("restriction")
	protected Process createSystemProcess() throws CoreException {
		// With an identifier the session is marked for reuse. Without one, reuse is off.
		IDedicatedSession session = new DedicatedSessionBuilder()
				.setProject(project)
				.setIdentifier(identifier)
				.setReuse(identifier!=null)
				.build();
		
		ConnectorSettings settings = BashConnectorService.getInstance().newDefaultSettings(project);
		// The whole command line is rendered into one string and added as a single connector
		// argument.
		settings.getArguments().add(DebugPlugin.renderArguments(getCommandLine().toArray(new String[0]), null));
		settings.setInteractive(false);
		settings.setProject(project);
		settings.setPrintCommand(true);
		settings.setWorkingDir(getWorkingDir().toString());
		// Inserting at index 0 keeps this builder's prefixes ahead of the default ones. For
		// example, [a, b] added before an existing [c] gives [a, b, c].
		settings.getCustomizations().getPathPrefixes().addAll(0, pathPrefixes);
		
		// The debug UI console encoding attribute is used when present. Otherwise the encoding
		// from the default settings is kept.
		String encoding = getAttributes().get("org.eclipse.debug.ui.ATTR_CONSOLE_ENCODING"); //$NON-NLS-1$
		if (encoding != null)
			settings.setEncoding(encoding);
		
		// With append off, an empty map replaces the default base environment, so only the
		// overrides added next apply on top of it.
		if (!append)
			settings.setBaseEnvironment(new HashMap<String, String>());
		settings.getCustomizations().getEnvironmentOverrides().putAll(getEnvironment());
		settings.setMergeWithNativeEnvironment(false);

		settings.setTitle(getAttributes().get(TerminalProcess.ATTR_TERMINAL_LABEL));
		// The cast requires the built session to be a DedicatedSession. Any other type throws
		// ClassCastException.
		IDedicatedProcess process = ((DedicatedSession) session).invoke(settings, new NullProgressMonitor());
		// Wraps the dedicated process so it can be returned as a java.lang.Process to the base
		// builder.
		return new DedicatedProcess(process);
	}

}
