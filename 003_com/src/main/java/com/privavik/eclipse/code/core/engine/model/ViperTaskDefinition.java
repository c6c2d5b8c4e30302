package com.privavik.eclipse.code.core.engine.model;

import com.privavik.eclipse.code.core.terminal.ITerminalTaskListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A task that the engine runs for the IDE. Once started, it knows the engine's id for the run and
 * the terminal that shows its output, and tells its listeners when it starts and stops.
 */
public class ViperTaskDefinition {

	private final String id;
	private transient String runtimeTaskID;
	private transient int runtimeTerminalID = -1;
	private transient ViperTaskOutputType outputType;
	private transient boolean terminalDataReceived;
	private final transient List<ITerminalTaskListener> listeners = new CopyOnWriteArrayList<>();

	public ViperTaskDefinition(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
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
	}
}
