/*
 * Contract for an engine the manager configures with a port, runs, queries, cleans and stops.
 */
package com.privavik.eclipse.code.core.engine.app;

import java.util.concurrent.CompletableFuture;

public interface IEngine {

    void setPort(final int port);

    boolean run();

    boolean isRunning();

    boolean stop();

    String getAppFragmentId();

    void cleanWorkspace();

    CompletableFuture<String> getStatus();

}
