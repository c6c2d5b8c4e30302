/*
 * Incoming run calls: list run configurations asynchronously, start one by configuration id, and
 * stop a run by run id.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.RunConfig;
import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

import java.util.concurrent.CompletableFuture;

public interface IRunService extends IIncomingAPI {

	CompletableFuture<RunConfig[]> getRunConfigs();

	void start(String runConfigId);

	void stop(String runId);
}
