/*
 * Outbound test-run notifications keyed by run id: rejection, console lines, queued and started
 * test IDs, plus discovered tests and results.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.TestResults;
import com.privavik.eclipse.codetogether.apis.structs.TestsDiscovered;
import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

public interface ITestEventService extends IOutboundAPI {
	void testsRunRejected(String runId);

	void testsConsole(String runId, String entry);

	void testsQueued(String runId, String[] testIDs);

	void testsStarted(String runId, String[] testIDs);

	void testsDiscovered(TestsDiscovered tests);

	void testsResults(TestResults results);
}
