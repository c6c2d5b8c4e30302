package com.privavik.eclipse.code.npm.server;

import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.core.terminal.ITerminalTaskListener;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * The npm serve command of a launch, run by the engine as a task in one of its terminals (the
 * output shows there, so the process has no streams of its own). The process ends when the task
 * stops or when the engine cannot run it; terminating it asks the engine to end the task.
 */
public class NpmServeTaskProcess implements IProcess, ITerminalTaskListener {

	private final ViperTaskDefinition task;
	private final ILaunch launch;
	private final INodejsProjectServer server;
	private final String serveCommand;
	private final Map<String, String> attributes = new HashMap<>();
	private boolean terminated;
	private int exitValue;

	public NpmServeTaskProcess(ViperTaskDefinition task, ILaunch launch, INodejsProjectServer server,
			String serveCommand) {
		this.task = task;
		this.launch = launch;
		this.server = server;
		this.serveCommand = serveCommand;
		task.addTerminalTaskListener(this);
		fireEvent(DebugEvent.CREATE);
		// Completes when the task ends; at once (with no value) when the engine has no session.
		EngineService.getEngine().runCustomTask(task).whenComplete((code, error) -> {
			if (code != null) {
				exitValue = code;
			}
			taskStopped();
		});
	}

	public ViperTaskDefinition getTask() {
		return task;
	}

	@Override
	public String getLabel() {
		return server != null ? serveCommand + " (" + server.getName() + ")" : serveCommand;
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	@Override
	public IStreamsProxy getStreamsProxy() {
		return null;
	}

	@Override
	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	@Override
	public String getAttribute(String key) {
		return attributes.get(key);
	}

	@Override
	public int getExitValue() throws DebugException {
		return exitValue;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this)) {
			return adapter.cast(this);
		}
		if (adapter.isInstance(launch)) {
			return adapter.cast(launch);
		}
		return null;
	}

	@Override
	public synchronized boolean canTerminate() {
		return !terminated;
	}

	@Override
	public synchronized boolean isTerminated() {
		return terminated;
	}

	@Override
	public void terminate() throws DebugException {
		if (isTerminated()) {
			return;
		}
		if (task.getRuntimeTaskID() != null) {
			EngineService.getEngine().terminateTask(task.getRuntimeTaskID());
		}
		taskStopped();
	}

	@Override
	public void taskStarted() {
		// the serve command runs: the process stays alive until the task stops
	}

	@Override
	public void taskStopped() {
		synchronized (this) {
			if (terminated) {
				return;
			}
			terminated = true;
		}
		task.removeTerminalTaskListener(this);
		fireEvent(DebugEvent.TERMINATE);
	}

	private void fireEvent(int kind) {
		DebugPlugin plugin = DebugPlugin.getDefault();
		if (plugin != null) {
			plugin.fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, kind) });
		}
	}
}
