package com.privavik.eclipse.code.core.engine.model;

import com.privavik.eclipse.code.core.terminal.ITerminalTaskListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A task that the engine runs for the IDE. Once started, it knows the engine's id for the run and
 * the terminal that shows its output, and tells its listeners when it starts and stops.
 */
public class ViperTaskDefinition {

	/** The process the task's command runs in. */
	public enum ViperRuntimeKind {
		SHELL
	}

	private final String id;
	private String taskName;
	private String label;
	private String group;
	private String workspaceFolder;
	private String projectPath;
	private ViperRuntimeKind runtime;
	private ViperTaskPresentationOptions presentation;
	private String command;
	private String[] args;
	private String[] problemMatcher;
	private CommandOptions options;
	private transient String runtimeTaskID;
	private transient int runtimeTerminalID = -1;
	private transient ViperTaskOutputType outputType;
	private transient boolean terminalDataReceived;
	private transient long terminalDataLastReceivedAt = System.currentTimeMillis();
	private final transient List<ITerminalTaskListener> listeners = new CopyOnWriteArrayList<>();

	public ViperTaskDefinition(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public void setWorkspaceFolder(String workspaceFolder) {
		this.workspaceFolder = workspaceFolder;
	}
	public void setProjectPath(String projectPath) {
		this.projectPath = projectPath;
	}
	public void setRuntime(ViperRuntimeKind runtime) {
		this.runtime = runtime;
	}
	public void setPresentation(ViperTaskPresentationOptions presentation) {
		this.presentation = presentation;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	public void setArgs(String[] args) {
		this.args = args;
	}
	public void setProblemMatcher(String[] problemMatcher) {
		this.problemMatcher = problemMatcher;
	}
	public void setOptions(CommandOptions options) {
		this.options = options;
	}
	public String getRuntimeTaskID() {
		return runtimeTaskID;
	}

	public int getRuntimeTerminalID() {
		return runtimeTerminalID;
	}

	public void addTerminalTaskListener(ITerminalTaskListener listener) {
		listeners.add(listener);
	}

	public void removeTerminalTaskListener(ITerminalTaskListener listener) {
		listeners.remove(listener);
	}

	public void taskStarted(String runtimeTaskID, int terminalID, ViperTaskOutputType outputType) {
		this.runtimeTaskID = runtimeTaskID;
		this.runtimeTerminalID = terminalID;
		this.outputType = outputType;
		for (ITerminalTaskListener next : listeners) {
			next.taskStarted();
		}
	}

	public void taskStopped() {
		for (ITerminalTaskListener next : listeners) {
			next.taskStopped();
		}
	}

	/**
	 * Records that the task's terminal has shown output.
	 */
	public void terminalDataReceived() {
		terminalDataReceived = true;
		terminalDataLastReceivedAt = System.currentTimeMillis();
	}

	/**
	 * When the task's terminal last showed output (milliseconds); the time the task was defined
	 * while it has shown none.
	 */
	public long getTerminalDataLastReceivedAt() {
		return terminalDataLastReceivedAt;
	}
}
