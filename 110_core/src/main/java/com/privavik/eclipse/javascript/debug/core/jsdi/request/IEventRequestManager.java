package com.privavik.eclipse.javascript.debug.core.jsdi.request;

import java.util.List;

import org.eclipse.wst.jsdt.debug.core.jsdi.request.EventRequestManager;

/**
 * Extends the base manager with state reset and script unload requests.
 */
public interface IEventRequestManager extends EventRequestManager {

	/**
	 * Creates a new <code>StateResetRequest</code>.
	 * 
	 * @return the created <code>StateResetRequest</code>
	 */
	public StateResetRequest createStateResetRequest();

	/**
	 * Returns all existing <code>StateResetRequest</code> objects.
	 */
	public List<StateResetRequest> stateResetRequests();

	/**
	 * Creates a script unload request; scriptUnloadRequests lists the existing ones.
	 */
	public ScriptUnloadRequest createScriptUnloadRequest();

	public List<ScriptUnloadRequest> scriptUnloadRequests();

}
