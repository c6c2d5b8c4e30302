/*
 * Base virtual machine that bundles one launch and process with a location translator, event
 * provider and request processor, all created by subclass factory methods. It also holds an event
 * request manager and an event queue built on that manager. getAdapter and the getters hand these
 * out. beforeEventDispatch tells the translator when a script loads or unloads, and getDebugTarget
 * finds the debug target bound to this VM.
 */
package com.privavik.eclipse.javascript.debug.core.jsdi;

import com.privavik.eclipse.javascript.debug.core.breakpoints.ILocationTranslator;
import com.privavik.eclipse.javascript.debug.core.internal.jsdi.event.JSEventQueue;
import com.privavik.eclipse.javascript.debug.core.internal.jsdi.request.JSEventRequestManager;
import com.privavik.eclipse.javascript.debug.core.jsdi.event.Event;
import com.privavik.eclipse.javascript.debug.core.jsdi.event.IEventProvider;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.IEventRequestManager;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.IRequestProcessor;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.wst.jsdt.debug.core.jsdi.ScriptReference;
import org.eclipse.wst.jsdt.debug.core.jsdi.event.EventQueue;
import org.eclipse.wst.jsdt.debug.internal.core.model.JavaScriptDebugTarget;

public abstract class AbstractJSVirtualMachine extends PlatformObject implements IVirtualMachine {

	private final JSEventRequestManager eventRequestManager;
	private final JSEventQueue eventQueue;
	private final IEventProvider eventProvider;
	private final IRequestProcessor requestProcessor;
	private final ILaunch launch;
	private final IProcess process;
	private final ILocationTranslator locationTranslator;	
	/**
	 * Capability flags are fixed at construction and returned unchanged by the matching getters.
	 */
	private final boolean supportsTerminate, supportsDisconnect, isRemote;
	

	public AbstractJSVirtualMachine(ILaunch launch, IProcess process, boolean supportsTerminate, boolean supportsDisconnect, boolean isRemote) {
		this.isRemote = isRemote;
		// The factory methods run before launch and process are assigned, so a subclass
		// implementation sees them as null here. isRemote is already set, and the subclass's own
		// fields are not yet initialised.
		this.locationTranslator = createLocationTranslator();
		this.eventRequestManager = new JSEventRequestManager(this);
		this.eventProvider = createEventProvider();
		this.requestProcessor = createRequestProcessor();
		// Built last among the collaborators because it needs the request manager created above.
		this.eventQueue = new JSEventQueue(this, eventRequestManager);
		this.launch = launch;
		this.process = process;
		this.supportsDisconnect = supportsDisconnect;
		this.supportsTerminate = supportsTerminate;
	}
	
	protected abstract ILocationTranslator createLocationTranslator();
	
	protected abstract IEventProvider createEventProvider();
	
	protected abstract IRequestProcessor createRequestProcessor();

	public boolean supportsDisconnect() {
		return supportsDisconnect;
	}
	
	public boolean supportsTerminate() {
		return supportsTerminate;
	}
	
	public boolean isRemote() {
		return isRemote;
	}
	
	public Object getAdapter(Class adapter) {
		// Classes are compared by identity. Any type not listed falls through to PlatformObject's
		// adapter lookup.
		if (adapter == ILaunch.class)
			return launch;
		if (adapter == IProcess.class)
			return process;
		if (adapter == ILocationTranslator.class)
			return locationTranslator;
		if (adapter == IEventProvider.class)
			return eventProvider;
		if (adapter == IRequestProcessor.class)
			return requestProcessor;
		if (adapter == IEventRequestManager.class)
			return eventRequestManager;
		return super.getAdapter(adapter);
	}
	
	public ILaunch getLaunch() {
		return launch;
	}
	
	public IEventProvider getEventProvider() {
		return eventProvider;
	}
	
	public ILocationTranslator getLocationTranslator() {
		return locationTranslator;
	}

	public IRequestProcessor getRequestProcessor() {
		return requestProcessor;
	}

	public JSEventRequestManager eventRequestManager() {
		return eventRequestManager;
	}

	public EventQueue eventQueue() {
		return eventQueue;
	}

	public void beforeEventDispatch(Event event) {
		// Only script load and unload events are handled, and their data is cast to
		// ScriptReference. Every other event type is ignored.
		switch(event.getEventType()) {
		case SCRIPT_LOAD:
		case SCRIPT_UNLOAD:
			locationTranslator.scriptChanged((ScriptReference) event.getData());
			break;
		}
	}
		
	/**
	 * @return the target for this VM or null if none is found
	 */
	protected JavaScriptDebugTarget getDebugTarget() {
		// With no launch there are no targets to search. Otherwise the first JavaScriptDebugTarget
		// whose getVM() is this very instance is returned.
		if (launch != null) {
			IDebugTarget[] debugTargets = launch.getDebugTargets();
			for (IDebugTarget dt : debugTargets) {
				if (dt instanceof JavaScriptDebugTarget && ((JavaScriptDebugTarget) dt).getVM() == this) {
					return (JavaScriptDebugTarget) dt;
				}
			}
		}
		return null;
	}
}
