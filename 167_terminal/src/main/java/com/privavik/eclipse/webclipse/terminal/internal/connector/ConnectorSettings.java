package com.privavik.eclipse.webclipse.terminal.internal.connector;

import com.privavik.eclipse.webclipse.terminal.internal.contributor.EnvironmentCustomizations;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.resources.IProject;
import org.eclipse.tm.terminal.view.core.interfaces.ITerminalServiceOutputStreamMonitorListener;

/**
 * What a bash connector needs to start (or take over) the process behind one terminal. The base
 * environment starts empty; with mergeWithNativeEnvironment the IDE's own environment goes under it.
 */
public class ConnectorSettings {

	private String title;
	private IProject project;
	private String workingDir;
	private final List<String> arguments = new ArrayList<String>();
	private boolean interactive = true;
	private boolean printCommand;
	private Process process;
	private String encoding = "UTF-8"; //$NON-NLS-1$
	private Map<String, String> baseEnvironment = new HashMap<String, String>();
	private boolean mergeWithNativeEnvironment = true;
	private ITerminalServiceOutputStreamMonitorListener[] stdOutListeners = new ITerminalServiceOutputStreamMonitorListener[0];
	private final EnvironmentCustomizations customizations;

	public ConnectorSettings(EnvironmentCustomizations customizations) {
		this.customizations = customizations;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public String getWorkingDir() {
		return workingDir;
	}

	public void setWorkingDir(String workingDir) {
		this.workingDir = workingDir;
	}

	/** The live list of arguments; for a non-interactive shell they form the command it runs. */
	public List<String> getArguments() {
		return arguments;
	}

	public boolean isInteractive() {
		return interactive;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public boolean isPrintCommand() {
		return printCommand;
	}

	public void setPrintCommand(boolean printCommand) {
		this.printCommand = printCommand;
	}

	/** A process that is already running; the connector shows it instead of starting a shell. */
	public Process getProcess() {
		return process;
	}

	public void setProcess(Process process) {
		this.process = process;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public Map<String, String> getBaseEnvironment() {
		return baseEnvironment;
	}

	public void setBaseEnvironment(Map<String, String> baseEnvironment) {
		this.baseEnvironment = baseEnvironment;
	}

	public boolean isMergeWithNativeEnvironment() {
		return mergeWithNativeEnvironment;
	}

	public void setMergeWithNativeEnvironment(boolean mergeWithNativeEnvironment) {
		this.mergeWithNativeEnvironment = mergeWithNativeEnvironment;
	}

	public ITerminalServiceOutputStreamMonitorListener[] getStdOutListeners() {
		return stdOutListeners;
	}

	public void setStdOutListeners(ITerminalServiceOutputStreamMonitorListener[] stdOutListeners) {
		this.stdOutListeners = stdOutListeners;
	}

	public EnvironmentCustomizations getCustomizations() {
		return customizations;
	}
}
