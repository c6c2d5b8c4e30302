/*
 * Creates and tracks every kind of event request for one virtual machine, with one list per
 * request kind. Each create method builds a disabled request bound to the VM, appends it to its
 * list and returns it. Each query method returns a read-only view of that list. Deletion uses a
 * map from concrete request class to list to find where a request lives, removes it and calls its
 * delete().
 */
package com.privavik.eclipse.javascript.debug.core.internal.jsdi.request;

import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.IEventRequestManager;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.ScriptUnloadRequest;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.StateResetRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.wst.jsdt.debug.core.jsdi.Location;
import org.eclipse.wst.jsdt.debug.core.jsdi.ThreadReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.BreakpointRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.DebuggerStatementRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.ExceptionRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.ResumeRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.ScriptLoadRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.StepRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.SuspendRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.ThreadEnterRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.ThreadExitRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.VMDeathRequest;
import org.eclipse.wst.jsdt.debug.core.jsdi.request.VMDisconnectRequest;

public final class JSEventRequestManager implements IEventRequestManager {

	/**
	 * This map is keyed by concrete implementation class, not by interface, because
	 * deleteEventRequest looks requests up with getClass().
	 */
	private final Map<Class<?>, List<?>> map = new HashMap<Class<?>, List<?>>();

	/**
	 * These lists are appended to only by the create methods and shrunk only by
	 * deleteEventRequest.
	 */
	private final List<DebuggerStatementRequest> debuggerStatementRequests = new ArrayList<DebuggerStatementRequest>();
	private final List<BreakpointRequest> breakpointRequests = new ArrayList<BreakpointRequest>();
	private final List<ExceptionRequest> exceptionRequests = new ArrayList<ExceptionRequest>();
	private final List<ScriptLoadRequest> scriptLoadRequests = new ArrayList<ScriptLoadRequest>();
	private final List<StepRequest> stepRequests = new ArrayList<StepRequest>();
	private final List<SuspendRequest> suspendRequests = new ArrayList<SuspendRequest>();
	private final List<ResumeRequest> resumeRequests = new ArrayList<ResumeRequest>();
	private final List<ThreadEnterRequest> threadEnterRequests = new ArrayList<ThreadEnterRequest>();
	private final List<ThreadExitRequest> threadExitRequests = new ArrayList<ThreadExitRequest>();
	private final List<VMDeathRequest> vmDeathRequests = new ArrayList<VMDeathRequest>();
	private final List<VMDisconnectRequest> vmDisconnectRequests = new ArrayList<VMDisconnectRequest>();
	private final List<StateResetRequest> stateResetRequests = new ArrayList<StateResetRequest>();
	private final List<ScriptUnloadRequest> scriptUnloadRequests = new ArrayList<ScriptUnloadRequest>();

	private final IVirtualMachine vm;

	/**
	 * Each list must be registered here under the class its create method instantiates; otherwise
	 * requests of that kind could never be deleted.
	 */
	public JSEventRequestManager(IVirtualMachine vm) {
		this.vm = vm;
		this.map.put(JSBreakpointRequest.class, breakpointRequests);
		this.map.put(JSDebuggerStatementRequest.class,
				debuggerStatementRequests);
		this.map.put(JSExceptionRequest.class, exceptionRequests);
		this.map.put(JSScriptLoadRequest.class, scriptLoadRequests);
		this.map.put(JSStepRequest.class, stepRequests);
		this.map.put(JSSuspendRequest.class, suspendRequests);
		this.map.put(JSResumeRequest.class, resumeRequests);
		this.map.put(JSThreadEnterRequest.class, threadEnterRequests);
		this.map.put(JSThreadExitRequest.class, threadExitRequests);
		this.map.put(JSVMDeathRequest.class, vmDeathRequests);
		this.map.put(JSVMDisconnectRequest.class, vmDisconnectRequests);
		this.map.put(JSStateResetRequest.class, stateResetRequests);
		this.map.put(JSScriptUnloadRequest.class, scriptUnloadRequests);
	}

	// DebuggerStatement
	public synchronized DebuggerStatementRequest createDebuggerStatementRequest() {
		JSDebuggerStatementRequest request = new JSDebuggerStatementRequest(vm);
		debuggerStatementRequests.add(request);
		// The request starts disabled; the caller enables it once it is configured.
		return request;
	}

	public synchronized List<DebuggerStatementRequest> debuggerStatementRequests() {
		// Collections.unmodifiableList gives a live view rather than a copy, so later creations
		// and deletions show through it.
		return Collections.unmodifiableList(debuggerStatementRequests);
	}

	// Break Point
	public synchronized BreakpointRequest createBreakpointRequest(
			Location location) {
		// Creating a request only records it; the VM is told about the breakpoint when
		// setEnabled(true) is called.
		JSBreakpointRequest request = new JSBreakpointRequest(vm, location);
		breakpointRequests.add(request);
		return request;
	}

	public synchronized List<BreakpointRequest> breakpointRequests() {
		return Collections.unmodifiableList(breakpointRequests);
	}

	// Exception
	public synchronized ExceptionRequest createExceptionRequest() {
		ExceptionRequest request = new JSExceptionRequest(vm);
		exceptionRequests.add(request);
		return request;
	}

	public synchronized List<ExceptionRequest> exceptionRequests() {
		return Collections.unmodifiableList(exceptionRequests);
	}

	// Script Load
	public synchronized ScriptLoadRequest createScriptLoadRequest() {
		ScriptLoadRequest request = new JSScriptLoadRequest(vm);
		scriptLoadRequests.add(request);
		return request;
	}

	public synchronized List<ScriptLoadRequest> scriptLoadRequests() {
		return Collections.unmodifiableList(scriptLoadRequests);
	}

	// Step
	public synchronized StepRequest createStepRequest(ThreadReference thread,
			int step) {
		// The step value is stored unchanged and applied to the thread only when the request is
		// enabled.
		StepRequest request = new JSStepRequest(vm, thread, step);
		stepRequests.add(request);
		return request;
	}

	public synchronized List<StepRequest> stepRequests() {
		return Collections.unmodifiableList(stepRequests);
	}

	// Suspend
	public synchronized SuspendRequest createSuspendRequest(
			ThreadReference thread) {
		SuspendRequest request = new JSSuspendRequest(vm, thread);
		suspendRequests.add(request);
		return request;
	}

	public synchronized List<SuspendRequest> suspendRequests() {
		return Collections.unmodifiableList(suspendRequests);
	}

	// Resume
	public ResumeRequest createResumeRequest(ThreadReference thread) {
		// Unlike most create methods, this one holds no lock while appending.
		JSResumeRequest request = new JSResumeRequest(vm, thread);
		resumeRequests.add(request);
		return request;
	}

	public List<ResumeRequest> resumeRequests() {
		return Collections.unmodifiableList(resumeRequests);
	}

	// Thread Enter

	public synchronized ThreadEnterRequest createThreadEnterRequest() {
		ThreadEnterRequest request = new JSThreadEnterRequest(vm);
		threadEnterRequests.add(request);
		return request;
	}

	public List<ThreadEnterRequest> threadEnterRequests() {
		return Collections.unmodifiableList(threadEnterRequests);
	}

	// Thread Exit
	public synchronized ThreadExitRequest createThreadExitRequest() {
		ThreadExitRequest request = new JSThreadExitRequest(vm);
		threadExitRequests.add(request);
		return request;
	}

	public List<ThreadExitRequest> threadExitRequests() {
		return Collections.unmodifiableList(threadExitRequests);
	}

	// deletes an event request
	public synchronized void deleteEventRequest(EventRequest eventRequest) {
		// The lookup uses the exact runtime class, so a request that merely implements an
		// interface such as BreakpointRequest, without being one of the registered classes, is
		// rejected.
		Class<?> clazz = eventRequest.getClass();
		List<?> eventList = map.get(clazz);
		if (eventList == null) {
			// A rejected request is left untouched and is not marked deleted.
			throw new IllegalArgumentException("bad event request class - "
					+ clazz.getName());
		}
		// List.remove uses equals and removes only the first match, so a request added twice would
		// leave one entry behind.
		eventList.remove(eventRequest);
		// The cast holds because every registered class extends JSEventRequest.
		JSEventRequest eventRequestImpl = (JSEventRequest) eventRequest;
		// The request is disabled before being marked deleted; see JSEventRequest.delete.
		eventRequestImpl.delete();
	}

	// bulk deletion
	public synchronized void deleteEventRequest(List eventRequests) {
		Iterator iterator = eventRequests.iterator();
		while (iterator.hasNext()) {
			EventRequest eventRequest = (EventRequest) iterator.next();
			// If one element fails, the loop stops there; requests earlier in the list stay
			// deleted and later ones are left alone.
			deleteEventRequest(eventRequest);
		}
	}

	public VMDeathRequest createVMDeathRequest() {
		// The request is created disabled and kept until deleted.
		VMDeathRequest request = new JSVMDeathRequest(vm);
		vmDeathRequests.add(request);
		return request;
	}

	public List<VMDeathRequest> vmDeathRequests() {
		return Collections.unmodifiableList(vmDeathRequests);
	}

	public VMDisconnectRequest createVMDisconnectRequest() {
		// Like the other create methods, this one only records the request.
		VMDisconnectRequest request = new JSVMDisconnectRequest(vm);
		vmDisconnectRequests.add(request);
		return request;
	}

	public List<VMDisconnectRequest> vmDisconnectRequests() {
		return Collections.unmodifiableList(vmDisconnectRequests);
	}

	@Override
	public StateResetRequest createStateResetRequest() {
		// Registered under JSStateResetRequest.class so that deletion can find it.
		StateResetRequest request = new JSStateResetRequest(vm);
		stateResetRequests.add(request);
		return request;
	}

	@Override
	public List<StateResetRequest> stateResetRequests() {
		return Collections.unmodifiableList(stateResetRequests);
	}

	@Override
	public ScriptUnloadRequest createScriptUnloadRequest() {
		// Registered under JSScriptUnloadRequest.class so that deletion can find it.
		ScriptUnloadRequest request = new JSScriptUnloadRequest(vm);
		scriptUnloadRequests.add(request);
		return request;
	}

	@Override
	public List<ScriptUnloadRequest> scriptUnloadRequests() {
		return Collections.unmodifiableList(scriptUnloadRequests);
	}

}
