package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.core.engine.model.ProcessHandle;
import com.privavik.eclipse.code.debug.CodeDebugService;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * An engine debug process inside an Eclipse launch. Terminating it asks the engine to stop the
 * process; it has no streams of its own (the engine's output goes to its own console).
 */
public class CodeProcess implements IProcess {

	private final ProcessHandle processHandle;
	private final ILaunch launch;
	private final Map<String, String> attributes = new HashMap<>();
	private boolean terminated = false;

	public CodeProcess(ProcessHandle processHandle, ILaunch launch) {
		this.processHandle = processHandle;
		this.launch = launch;
		fireEvent(DebugEvent.CREATE);
	}

	public ProcessHandle getProcessHandle() {
		return processHandle;
	}

	@Override
	public String getLabel() {
		return processHandle.getName();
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
		return 0;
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
	public boolean canTerminate() {
		return !terminated;
	}

	@Override
	public boolean isTerminated() {
		return terminated;
	}

	@Override
	public void terminate() throws DebugException {
		if (terminated) {
			return;
		}
		terminated = true;
		CodeDebugService.getService().stopProcess(processHandle);
		fireEvent(DebugEvent.TERMINATE);
	}

	private void fireEvent(int kind) {
		DebugPlugin plugin = DebugPlugin.getDefault();
		if (plugin != null) {
			plugin.fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, kind) });
		}
	}
}
