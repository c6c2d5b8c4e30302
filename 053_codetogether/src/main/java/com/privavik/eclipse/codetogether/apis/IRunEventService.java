/*
 * Outbound notifications about run configurations being added, changed or removed, and about a
 * run's start, console binding and end.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.RunConfig;
import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

public interface IRunEventService extends IOutboundAPI {

	void configAdded(RunConfig runConfig);

	void configChanged(RunConfig runConfig);

	void configRemoved(String runConfigId);

	/**
	 * Links a configuration id to the id of the run it started.
	 */
	void started(String runConfigId, String runId);

	void bindConsole(String runId, String consoleId);

	void ended(String runId);
}
