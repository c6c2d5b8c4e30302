/*
 * Extends the JSDT VirtualMachine with IAdaptable and the hooks this plugin needs. These cover
 * access to the request processor and event request manager, a callback run before each event is
 * dispatched, capability flags for terminate, disconnect and hot sync, a remote flag, and hot sync
 * of a file.
 */
package com.privavik.eclipse.javascript.debug.core.jsdi;

import com.privavik.eclipse.javascript.debug.core.jsdi.event.Event;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.IEventRequestManager;
import com.privavik.eclipse.javascript.debug.core.jsdi.request.IRequestProcessor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.wst.jsdt.debug.core.jsdi.VirtualMachine;

public interface IVirtualMachine extends VirtualMachine, IAdaptable {
	
	public IRequestProcessor getRequestProcessor();

	public IEventRequestManager eventRequestManager();

	/**
	 * Called with each event before it is dispatched.
	 */
	public void beforeEventDispatch(Event event);

	public boolean supportsTerminate();

	public boolean supportsDisconnect();

	public boolean supportsHotSync();

	public boolean isRemote();

	public void hotSync(IFile file);

}
