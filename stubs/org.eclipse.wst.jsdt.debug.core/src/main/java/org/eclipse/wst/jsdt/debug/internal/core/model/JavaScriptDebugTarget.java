// Stand-in for the JavaScript debugger of the JavaScript development tools (org.eclipse.wst.jsdt.debug.core),
// which no registry serves: a plain debug target that follows the engine's events (scripts loaded,
// suspended, resumed, engine gone) and forwards resume, suspend and terminate; it models no threads
// or stack frames.
package org.eclipse.wst.jsdt.debug.internal.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.VirtualMachine;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.EventQueue;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.EventSet;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.ResumeEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.ScriptLoadEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.SuspendEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.VMDeathEvent;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequestManager;
import org.eclipse.wst.jsdt.debug.core.model.IJavaScriptDebugTarget;
import org.eclipse.wst.jsdt.debug.core.model.IScript;
import org.eclipse.wst.jsdt.debug.core.model.JavaScriptDebugModel;

public class JavaScriptDebugTarget extends DebugElement implements IJavaScriptDebugTarget {

	private final VirtualMachine vm;
	private final IProcess process;
	private final ILaunch launch;
	private final boolean supportsTerminate;
	private final boolean supportsDisconnect;
	private volatile boolean terminated;
	private volatile boolean disconnected;
	private volatile boolean suspended;

	public JavaScriptDebugTarget(VirtualMachine vm, IProcess process, ILaunch launch, boolean supportsTerminate,
			boolean supportsDisconnect) {
		super(null);
		this.vm = vm;
		this.process = process;
		this.launch = launch;
		this.supportsTerminate = supportsTerminate;
		this.supportsDisconnect = supportsDisconnect;
		initialize();
	}

	/**
	 * Asks the engine for the events this target follows, announces the target and starts reading
	 * the engine's event queue.
	 */
	public void initialize() {
		EventRequestManager erm = vm.eventRequestManager();
		erm.createScriptLoadRequest().setEnabled(true);
		erm.createVMDeathRequest().setEnabled(true);
		fireCreationEvent();
		Thread dispatcher = new Thread(this::dispatchEvents, "JavaScript debug event dispatch");
		dispatcher.setDaemon(true);
		dispatcher.start();
	}

	private void dispatchEvents() {
		EventQueue queue = vm.eventQueue();
		while (!terminated && !disconnected) {
			EventSet set;
			try {
				set = queue.remove();
			} catch (RuntimeException e) {
				terminated();
				return;
			}
			if (set == null)
				continue;
			for (Object event : set) {
				if (event instanceof VMDeathEvent) {
					terminated();
					return;
				} else if (event instanceof ScriptLoadEvent) {
					fireChangeEvent(DebugEvent.CONTENT);
				} else if (event instanceof SuspendEvent) {
					suspended = true;
					fireSuspendEvent(DebugEvent.BREAKPOINT);
				} else if (event instanceof ResumeEvent) {
					suspended = false;
					fireResumeEvent(DebugEvent.CLIENT_REQUEST);
				}
			}
		}
	}

	private void terminated() {
		if (!terminated) {
			terminated = true;
			fireTerminateEvent();
		}
	}

	public VirtualMachine getVM() {
		return vm;
	}

	public List<IScript> allScripts() {
		List<IScript> scripts = new ArrayList<IScript>();
		for (Object ref : vm.allScripts())
			scripts.add(new Script(this, (ScriptReference) ref));
		return scripts;
	}

	/**
	 * The engine's scripts whose name is the given name.
	 */
	public synchronized List underlyingScripts(String name) {
		List<?> refs = vm.allScripts();
		if (refs.isEmpty())
			return Collections.EMPTY_LIST;
		List<Object> byName = new ArrayList<Object>();
		for (Object o : refs) {
			ScriptReference ref = (ScriptReference) o;
			if (Script.resolveName(ref.sourceURI()).equals(name))
				byName.add(ref);
		}
		return byName;
	}

	public String getModelIdentifier() {
		return JavaScriptDebugModel.MODEL_ID;
	}

	@Override
	public IDebugTarget getDebugTarget() {
		return this;
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	public IProcess getProcess() {
		return process;
	}

	public IThread[] getThreads() throws DebugException {
		return new IThread[0];
	}

	public boolean hasThreads() throws DebugException {
		return false;
	}

	public String getName() throws DebugException {
		return vm.name();
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return JavaScriptDebugModel.MODEL_ID.equals(breakpoint.getModelIdentifier());
	}

	public boolean canTerminate() {
		return supportsTerminate && !terminated;
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void terminate() throws DebugException {
		if (canTerminate()) {
			vm.terminate();
			terminated();
		}
	}

	public boolean canResume() {
		return !terminated && suspended;
	}

	public boolean canSuspend() {
		return !terminated && !suspended;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void resume() throws DebugException {
		vm.resume();
		suspended = false;
		fireResumeEvent(DebugEvent.CLIENT_REQUEST);
	}

	public void suspend() throws DebugException {
		vm.suspend();
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	public boolean canDisconnect() {
		return supportsDisconnect && !disconnected && !terminated;
	}

	public void disconnect() throws DebugException {
		disconnected = true;
		fireTerminateEvent();
	}

	public boolean isDisconnected() {
		return disconnected;
	}

	/** Whether the target still talks to its engine: neither terminated nor disconnected. */
	public boolean isAvailable() {
		return !(terminated || disconnected);
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		return null;
	}
}
